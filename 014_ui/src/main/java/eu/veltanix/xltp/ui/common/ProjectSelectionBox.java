package eu.veltanix.xltp.ui.common;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * A Group worth of widgets that allow to select from the projects 
 * present in the workspace.  
 */
public class ProjectSelectionBox {
  
  private Map<TreeItem, IProject> displayMap;

  private Listener treeListener;
	
	/**
	 * Constructor
	 */
  public ProjectSelectionBox(final IProjectSelectionBoxInitializer initializer) {	
		
		//Initialize the container and set the layout (widgets will appear in linear layout)
		Composite parent = initializer.getParentComposite();
		this.displayMap = new HashMap<TreeItem, IProject>();
		this.treeListener = new Listener() {

      @Override
      public void handleEvent(Event event) {

        IProject selectedPrj= ProjectSelectionBox.this.displayMap.get(event.item);
        initializer.changeSelectedProject(selectedPrj);

      }
		};
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		parent.setLayout(layout);
		parent.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		//Initialize the head label
		Label head = new Label(parent, SWT.NONE);
		head.setText(initializer.getHeadLabel());	
		
		//Initialize the tree widget
		Tree tree = new Tree(parent, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		
		//Load all the projects present in the workspace from the root
		IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
		for (IProject project: projects) {
			TreeItem item = new TreeItem(tree, 0);
			item.setText(project.getName());
			this.displayMap.put(item, project);
		}
		tree.addListener(SWT.Selection, this.treeListener);
	}
}
