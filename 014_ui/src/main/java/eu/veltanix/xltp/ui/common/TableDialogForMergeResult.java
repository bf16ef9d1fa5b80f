/*
 * Shows a modal, resizable dialog in which the user picks one row from a single-selection table
 * and confirms or cancels. open() builds the shell, calls createTableViewer to lay out an optional
 * heading, the table, an optional confirmation message and the buttons, then centers the shell
 * over its parent. It runs its own event loop until the shell is disposed. The caller then reads
 * the button code that open() returns and the row index from getSelectionResult. The listeners
 * share selectionResult and buttonPressed with open().
 */
package eu.veltanix.xltp.ui.common;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class TableDialogForMergeResult extends Dialog {

	/**
	 * Holds the selected row index as an Integer, or null after Cancel; it stays null until a row
	 * is selected.
	 */
	private Object selectionResult;
	private Object[] availableTableItems;
	private TableViewer viewer;
	private ITableLabelProvider labelsProvider;
	private String[] columnHeaders;
	private int style;
	/**
	 * Set to SWT.OK or SWT.CANCEL by the button listeners; it stays 0 if the dialog is closed from
	 * the title bar.
	 */
	private int buttonPressed;
	/**
	 * When true, OK starts disabled and is only enabled by the first row selection.
	 */
	private boolean mandatorySelection;

	private Button confirm = null;
	private Button cancel = null;
	private Label headingMessageLabel, confirmMessageLabel;

	private String confirmMessage;
	private String headingLabel;
	/**
	 * Sets how many rows tall the table is drawn.
	 */
	private int numberOfLines;

	private Composite buttonBar;
	private Composite buttonBarRight;
	private Composite buttonBarLeft;

	public TableDialogForMergeResult(Shell parent, String text, String[] columnHeaders, ITableLabelProvider labelsProvider, Object[] availableTableItems, int style, int numberOfLines, String headingLabel, String confirmMessage, boolean mandatorySelection) {
		super(parent);
		this.setText(text);
		this.style = style;
		this.availableTableItems = availableTableItems;
		this.labelsProvider = labelsProvider;
		this.columnHeaders = columnHeaders;
		this.mandatorySelection = mandatorySelection;
		this.confirmMessage = confirmMessage;
		this.headingLabel = headingLabel;
		this.numberOfLines = numberOfLines;
	}

	/**
	 * Only passes the style to the SWT Dialog; every field set by the other constructor keeps its
	 * default.
	 */
	public TableDialogForMergeResult(Shell parent, int style) {
		super(parent, style);
	}

	private void createTableViewer(final Shell shell) {
		Composite body = new Composite(shell,SWT.NONE);
		body.setLayout(new GridLayout(1,true));

		if(headingLabel!=null && headingLabel.length()>0) {
			headingMessageLabel=new Label(body,SWT.NONE);
			headingMessageLabel.setText(headingLabel);
		}

		GridData viewerData = new GridData(SWT.FILL,SWT.FILL,true,true);
		body.setLayoutData(viewerData);

		// Only the row index is stored, and no sorter or filter is set here, so the index matches
		// the position in availableTableItems.
		viewer = new TableViewer(body, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.SINGLE | SWT.FULL_SELECTION);
		viewer.setContentProvider(ArrayContentProvider.getInstance());
		viewer.setLabelProvider(labelsProvider);
		viewer.setInput(availableTableItems);

		if(confirmMessage!=null && confirmMessage.length()>0) {
			confirmMessageLabel=new Label(body,SWT.NONE);
			confirmMessageLabel.setText(confirmMessage);
		}

		final Table table=viewer.getTable();
		table.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {
				// Runs on every selection change, so the last row clicked wins. Closing from the
				// title bar keeps this value while buttonPressed stays 0.
				int selectionIndex=table.getSelectionIndex();
				TableDialogForMergeResult.this.selectionResult = Integer.valueOf(selectionIndex);
				if(confirm!=null){
					confirm.setEnabled(true);
				}
			}

		});

		GridData tableData=new GridData(SWT.FILL,SWT.FILL,true,true,this.columnHeaders.length,numberOfLines);

		// Sizes the table to show exactly numberOfLines rows. For example, a 20 px header, 5 lines
		// and 18 px rows give 20 + 5*18 = 110 px.
		tableData.heightHint=table.getHeaderHeight()+numberOfLines*table.getItemHeight();
		table.setLayoutData(tableData);
		table.setLayout(new GridLayout(columnHeaders.length,false));
		for(String item:this.columnHeaders) {
			TableColumn currentColumn=new TableColumn(table,SWT.NONE);
			currentColumn.setText(item);
			currentColumn.setAlignment(SWT.CENTER);
			currentColumn.setResizable(false);
			currentColumn.pack();
		}

		// Rows are labelled only after the columns exist, so they are refreshed before packing so
		// that pack fits each column to its cell text as well as its header.
		viewer.refresh();

		int n=table.getColumnCount();
		for(int i=0; i<n;i++) {
			table.getColumn(i).pack();
		}

		table.setHeaderVisible(true);
		table.setLinesVisible(true);

		table.setVisible(true);

		// Two equal halves: the left composite gets no buttons, and the right one holds OK and
		// Cancel aligned to the right edge.
		buttonBar=new Composite(body,SWT.LEFT);
		GridLayout barLayout=new GridLayout(2,true);
		buttonBar.setLayout(barLayout);

		GridData buttonData=new GridData(SWT.FILL,SWT.CENTER,true,false,2,1);
		buttonBar.setLayoutData(buttonData);

		buttonBarLeft=new Composite(buttonBar,SWT.LEFT);
		GridLayout leftbarLayout=new GridLayout(2,true);
		buttonBarLeft.setLayout(leftbarLayout);

		GridData leftbuttonData=new GridData(SWT.LEFT,SWT.CENTER,true,false,1,1);
		buttonBarLeft.setLayoutData(leftbuttonData);

		buttonBarRight=new Composite(buttonBar,SWT.RIGHT);
		GridLayout rightbarLayout=new GridLayout(2,true);
		buttonBarRight.setLayout(rightbarLayout);

		GridData rightbuttonData=new GridData(SWT.RIGHT,SWT.CENTER,true,false,1,1);
		buttonBarRight.setLayoutData(rightbuttonData);

		// Buttons are created only for the SWT.OK and SWT.CANCEL bits set in style.
		if((style& SWT.OK) !=0) {
			confirm= new Button(buttonBarRight,SWT.CENTER);
			confirm.setText("OK");
			confirm.setEnabled(!mandatorySelection);

			GridData confirmData=new GridData(SWT.FILL,SWT.CENTER,true,false,1,1);
			this.confirm.setLayoutData(confirmData);
			this.confirm.addListener(SWT.Selection, new Listener() {
				@Override
				public void handleEvent(Event event) {
					buttonPressed=SWT.OK;
					shell.close();
				}

			});
		}

		if((style&SWT.CANCEL) !=0) {
			cancel=new Button(buttonBarRight,SWT.CENTER);
			cancel.setText("Cancel");
			cancel.setEnabled(true);

			GridData cancelData=new GridData(SWT.FILL,SWT.CENTER,true,false,1,1);
			cancel.setLayoutData(cancelData);
			cancel.addListener(SWT.Selection, new Listener() {

                @Override
                public void handleEvent(Event event) {
                	// Cancel clears any earlier selection so the caller gets null as well as
                	// SWT.CANCEL.
                	TableDialogForMergeResult.this.selectionResult=null;
                	buttonPressed=SWT.CANCEL;
                	shell.close();
                }
            });
		}

		// spread the extra shell width evenly across the table columns
		shell.addControlListener(new ControlListener() {
			@Override
			public void controlResized(ControlEvent e) {
				if(e.getSource().equals(shell)) {
					Shell currentShell=(Shell) e.getSource();
					Rectangle newSize=currentShell.getClientArea();

					Point tablepref=table.computeSize(SWT.DEFAULT, SWT.DEFAULT);
					int minWidth=tablepref.x;

					// The excess can be negative when the shell is narrower than the table's
					// preferred width, which shrinks every column.
					int widthExcess=newSize.width-minWidth;
					int numberOfColumns=table.getColumnCount();
					// Integer division drops the remainder. For example, 101 px spare across 3
					// columns adds 33 px to each, leaving 2 px unused.
					int deltaWidth=widthExcess/numberOfColumns;

					for(int index=0;index<numberOfColumns;index++){
						TableColumn col=table.getColumn(index);
						col.setWidth(col.getWidth()+deltaWidth);
					}
				}
			}

			@Override
			public void controlMoved(ControlEvent e) {
			}

		});

		shell.pack();
		Point size=shell.computeSize(SWT.DEFAULT,SWT.DEFAULT);
		// Stops the user resizing the shell below its packed size.
		shell.setMinimumSize(size);
		viewer.refresh();
	}

	public int open() {
		Shell parent=getParent();
		final Shell shell=new Shell(parent,SWT.TITLE| SWT.CLOSE| SWT.BORDER| SWT.APPLICATION_MODAL | SWT.RESIZE);
		// The shell starts with the parent's bounds so the layout has a starting size, and it is
		// re-sized by the packs that follow.
		shell.setBounds(parent.getBounds());
		shell.setText(getText());
		GridLayout shellLayout=new GridLayout(1,true);
		shell.setLayout(shellLayout);
		createTableViewer(shell);
		Rectangle bounds=parent.getBounds();
		Rectangle rect=shell.getBounds();

		// Centers using the size left by createTableViewer's pack. The second pack only resizes
		// the shell and keeps this location.
		int x=bounds.x+(bounds.width-rect.width)/2;
		int y=bounds.y+(bounds.height-rect.height)/2;

		shell.setLocation(x,y);
		shell.pack();
		shell.open();

		Display display=parent.getDisplay();

		// Blocks the caller until a button listener or the title-bar close disposes the shell.
		while(!shell.isDisposed()) {
			if(!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return buttonPressed;
	}

	/**
	 * Returns an Integer row index or null. It is only meaningful after open() has returned.
	 */
	public Object getSelectionResult() {
		return selectionResult;
	}

}
