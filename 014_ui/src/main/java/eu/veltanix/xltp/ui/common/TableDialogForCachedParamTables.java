package eu.veltanix.xltp.ui.common;

import eu.veltanix.xltp.ApplicationXML.ParamTableXML.IXmlProjectIdentifier;

import java.util.ArrayList;
import java.util.List;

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

/**
 * <p>
 * It allows to display the given input in a table in a modal pop-up window, from which the user can chose a
 * value.
 * </p>
 * <p>
 * It is conceived to give more freedom of implementation to the designers of the OGUI. It offers greater degrees
 * of freedom in the operation mode and in the operations fulfilled with respect to the Eclipse TableSelectionDialog,
 * giving the possibility to choose the order in which data is inserted and to what has to be added to the modality
 * of showing data and the operations on returning control.
 * </p>
 *
 */
public class TableDialogForCachedParamTables extends Dialog {

	//Object that represent the result of the selection
	private Object selectionResult;
	
	private Object availableTableItems[] = null;
	private Object filteredTableItems[] = null;
	
	private TableViewer viewer = null;
	
	private ITableLabelProvider labelsProvider = null;
	
	private String[] columnHeaders;
	
	private int style;
	private int buttonPressed;
	
	private boolean mandatorySelection;
	
	private Button confirm = null;
	private Button cancel = null;
	
	private Label headingMessageLabel;
	private Label confirmMessageLabel;
	
	private Button showAll = null;
	
	private String confirmMessage;
	private String headingLabel;
	
  private int numberOfLines;
	private Composite buttonBar;
	private Composite buttonBarRight;
	private Composite buttonBarLeft;
	/**
	 * Constructor
	 */
	public TableDialogForCachedParamTables(Shell parent, final String title,
		String[] columnHeaders, ITableLabelProvider labelsProvider, 
		Object[] availableItems, int style, int numberOfLines, String headingLabel, String confirmMessage,
		boolean mandatorySelection) {

		super(parent);
		this.setText(title);
		this.style = style;
		this.availableTableItems = availableItems;
		this.filteredTableItems = this.filterOlderInputs();
		this.labelsProvider = labelsProvider;
		this.columnHeaders = columnHeaders;
		this.mandatorySelection = mandatorySelection;
		this.confirmMessage = confirmMessage;
		this.headingLabel = headingLabel;
    this.numberOfLines = numberOfLines;

	}
	
  public TableDialogForCachedParamTables(Shell parent, int style) {
    super(parent, style);

  }

  /** Initializes the contents of the main modal window 
	 * created in method open() with the components that
	 * were passed in the constructor. 
	 * It shall be considered a private method.
	 * @param shell window in which components are created.
	 */
	private void createTableViewer(final Shell shell) {
      
      //Create the main composite object on which the table
      //and the buttons are located
      Composite body = new Composite(shell, SWT.NONE);
      body.setLayout(new GridLayout(1, true));
	          
	    if (this.headingLabel != null && this.headingLabel.length() >0  ) {
	      this.headingMessageLabel = new Label(body, SWT.NONE);
	      this.headingMessageLabel.setText(headingLabel);  
	    }

	    GridData viewerData = new GridData(SWT.FILL, SWT.FILL, true, true);	    
	    body.setLayoutData(viewerData);
      
	    //Compose a table viewer object provided with the labels to show from them collection of Objects
	    //with scroll bars for long contents
      this.viewer = new TableViewer(body, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL
          | SWT.BORDER | SWT.FULL_SELECTION);
      this.viewer.setContentProvider(ArrayContentProvider.getInstance());
	    this.viewer.setLabelProvider(this.labelsProvider);
	    this.viewer.setInput(this.filteredTableItems);
	    
	    if (this.confirmMessage != null && this.confirmMessage.length() >0  ) {
	    	this.confirmMessageLabel = new Label(body, SWT.NONE);
	    	this.confirmMessageLabel.setText(confirmMessage);  
	    }  

	    final Table table = this.viewer.getTable();
  
        //Define a listener for item selection
	    table.addListener(SWT.Selection, new Listener() {
		        @Override
		        public void handleEvent(Event event) {
		            int selectionIndex = table.getSelectionIndex();
		            
		            if (TableDialogForCachedParamTables.this.showAll.getSelection()) {
		            	//Save the selected object
		            	TableDialogForCachedParamTables.this.selectionResult =
		            			TableDialogForCachedParamTables.this.availableTableItems[selectionIndex];
		            }else {
		        	    //Save the selected object
		            	TableDialogForCachedParamTables.this.selectionResult =
		            			TableDialogForCachedParamTables.this.filteredTableItems[selectionIndex];		            	
		            }
		            
		            //If the button has been created upgrade the conditions
		            if (TableDialogForCachedParamTables.this.confirm != null) {
		               //enable the confirm button
		            	TableDialogForCachedParamTables.this.confirm.setEnabled(true);
		            }
		        }
	        });
	    
	    // data stored the position of the table lines in the Grid
	    final GridData tableData = new GridData(SWT.FILL, SWT.FILL, true, true, columnHeaders.length, this.numberOfLines);
	    //Force the description of how many minimum lines has to be shown at a time 
	    tableData.heightHint = table.getHeaderHeight() + this.numberOfLines * table.getItemHeight() ;
	    table.setLayoutData(tableData);
	    
	    table.setLayout(new GridLayout(columnHeaders.length, false));
	    	    
	    for (String item : columnHeaders) {
    		//Set up each columns header label and alignment
	        TableColumn currentColumn = new TableColumn(table, SWT.NONE);
	        currentColumn.setText(item);
	        currentColumn.setAlignment(SWT.CENTER);
	        currentColumn.setResizable(false);
	        //Adjust column width depending on their labels' length
	        currentColumn.pack();
	    }
	    
	    this.viewer.refresh();
	    //Set to the auto-settable with the same length of the titles
        int n = table.getColumnCount();
        for (int i = 0; i < n; i++)
        {
            table.getColumn(i).pack();        
        }    
	    
	    //Show the headers and the grid lines
	    table.setHeaderVisible(true);
	    table.setLinesVisible(true);
	    table.setVisible(true);
	    	    	   
	    //Create a container for the operative button 
	    this.buttonBar = new Composite(body, SWT.LEFT);
	    GridLayout barLayout = new GridLayout(2, true);
	    this.buttonBar.setLayout(barLayout);
	    GridData buttonData = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
	    this.buttonBar.setLayoutData(buttonData);
	    
	    // create two sub-barLayouts
	    this.buttonBarLeft = new Composite(this.buttonBar, SWT.LEFT);
        GridLayout leftbarLayout = new GridLayout(2, true);
        this.buttonBarLeft.setLayout(leftbarLayout);
        GridData leftbuttonData = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
        this.buttonBarLeft.setLayoutData(leftbuttonData);
        this.buttonBarRight = new Composite(this.buttonBar, SWT.RIGHT);
        GridLayout rightbarLayout = new GridLayout(2, true);
        this.buttonBarRight.setLayout(rightbarLayout);
        GridData rightbuttonData = new GridData(SWT.RIGHT, SWT.CENTER, true, false, 1, 1);
        this.buttonBarRight.setLayoutData(rightbuttonData);
	    
	    //Eventually generate the ok button and set its layout
	    if ((this.style | SWT.OK) != 0) {	      
	      this.confirm = new Button(this.buttonBarRight, SWT.CENTER);
	      this.confirm.setText("OK");
	      this.confirm.setEnabled(!this.mandatorySelection);
	      GridData confirmData = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
	      this.confirm.setLayoutData(confirmData);
	      //Define the close and result position in ok
	      this.confirm.addListener(SWT.Selection, new Listener() {            
	              @Override
	              public  void handleEvent(Event event) {	                  
	            	  TableDialogForCachedParamTables.this.buttonPressed = SWT.OK;
	            	  shell.close();
	              }	              
	      });
	    }
	    //Eventually generate the cancel button and set its layout
	    if ((this.style | SWT.CANCEL) != 0) {	      
	      this.cancel = new Button(this.buttonBarRight, SWT.CENTER);
	      this.cancel.setText("Cancel");
	      this.cancel.setEnabled(true);
	      GridData cancelData = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
	      this.cancel.setLayoutData(cancelData);
	      //Define the close and result position in cancel
	      this.cancel.addListener(SWT.Selection, new Listener() {
	    	  @Override
	    	  public  void handleEvent(Event event) {
	    		  //Discard the selection before closing
	    		  TableDialogForCachedParamTables.this.selectionResult = null;
	    		  TableDialogForCachedParamTables.this.buttonPressed = SWT.CANCEL;
	    		  shell.close();
	    	  }
	      });
	    }
	    
	    
      //Generate the show all button and set its layout
      this.showAll = new Button(this.buttonBarLeft, SWT.CHECK);
      this.showAll.setText("Show all builds");
      this.showAll.setEnabled(true);
      GridData showAllData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
      this.showAll.setLayoutData(showAllData);     
      //Make available the toggle operation
      //and substitute the displayed object in table
      this.showAll.addListener(SWT.Selection, new Listener() {            
	              @Override
	              public  void handleEvent(Event event) {	                  
	            	  Object[] newInput = TableDialogForCachedParamTables.this.availableTableItems;
	            	  if (!TableDialogForCachedParamTables.this.showAll.getSelection()){
	            		  newInput = TableDialogForCachedParamTables.this.filterOlderInputs();
	            	  }
	            	  TableDialogForCachedParamTables.this.viewer.setInput(newInput);
	            	  TableDialogForCachedParamTables.this.viewer.refresh();
	              }              
	      });

	    /*
	     * ControlListener used to redraw the table
	     * after every change in the modal dialog window
	     */
	    
	    shell.addControlListener(new ControlListener(){
	        
	        public void controlResized(ControlEvent e){
	            if (e.getSource().equals(shell)){

	               //Get the size of the enclosing window
	            Rectangle newSize = ((Shell)e.getSource()).getClientArea();
	            
	            //Get the preferred size for the table
	            Point tablepref = table.computeSize(SWT.DEFAULT, SWT.DEFAULT);
	            int minWidth = tablepref.x;
	            int widthExcess = newSize.width - minWidth;
	                               
	            //Divide the excess in between all the columns
    	        int numberOfColumns = table.getColumnCount();
	            int deltaWidth = widthExcess / numberOfColumns;
	            
                for (int index = 0; index < numberOfColumns; index++) {
                  TableColumn col = table.getColumn(index);
                  col.setWidth(col.getWidth()+ deltaWidth);
	            }
	         
                return;
    	        }
	        }
	        	        
	        public void controlMoved(ControlEvent e){  }
	    });
	    
	    shell.pack();
	    Point size = shell.computeSize(SWT.DEFAULT, SWT.DEFAULT);
	    shell.setMinimumSize(size);
	    
	    this.viewer.refresh();  
	}
	
	/** Draws the modal window and makes it active waiting
	 *  for the user's action
	 * @return the explicit action that was done by the user
	 */
	public int open() {
	    //Capture the parent shell
	    Shell parent = getParent();
	    Shell shell = new Shell(parent, SWT.APPLICATION_MODAL |
                SWT.DIALOG_TRIM | SWT.RESIZE);
	    shell.setBounds(parent.getBounds());
	    shell.setText(getText());
	    
	    GridLayout shellLayout = new GridLayout(1, true);
	    shell.setLayout(shellLayout);
	    
	    this.createTableViewer(shell);
	    
	    Rectangle bounds = parent.getBounds();
	    Rectangle rect = shell.getBounds();
	    
	    int x = bounds.x + (bounds.width - rect.width) / 2;
	    int y = bounds.y + (bounds.height - rect.height) / 2;
	    
	    shell.setLocation(x, y);
	    
	    shell.pack();
	    shell.open();
	    
	    Display display = parent.getDisplay();
	    
	    while(!shell.isDisposed()){
	        if(!display.readAndDispatch()){
	            display.sleep();
	        }
	    }
	    	    
	    return this.buttonPressed;
	}
	
	/**
	 * End function for getting the result of
	 * the selection in the table
	 * @return The item selected as an object
	 */
	public Object getSelectionResult() {
	    return this.selectionResult;	    
	}
	
	/**
	 * Keeps only the last item of each run of items sharing the same project description
	 * @return the filtered items
	 */
	protected Object[] filterOlderInputs() {
      
	  List<Object> newList = new ArrayList<>();
	  String lastName = null;	  
	  for (int index = 0; index < this.availableTableItems.length; index++) {
		  
		  if (this.availableTableItems[index] instanceof IXmlProjectIdentifier) {
			  IXmlProjectIdentifier current = (IXmlProjectIdentifier) this.availableTableItems[index];
	          if (lastName == null && index != this.availableTableItems.length-1) {
	        	  lastName = current.getProjectDescription(); 
	          }
	          else if (lastName != null && !lastName.equals(current.getProjectDescription())) {
	        	  newList.add(this.availableTableItems[index-1]);
	        	  lastName = current.getProjectDescription(); 
	        	  if (index == this.availableTableItems.length-1) {
	        		  newList.add(this.availableTableItems[index]);
	        	  }
	          }
	          else if (index == this.availableTableItems.length-1) {
	        	  newList.add(this.availableTableItems[this.availableTableItems.length-1]); 
	          }   
		  }
	  }
	  return newList.toArray(new Object[newList.size()]);
	}
}
