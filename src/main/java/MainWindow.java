import javax.swing.JFrame;

/**
 * The viewer's frame: it holds one PortViewerPanel, takes the panel's size and shows itself.
 */
public class MainWindow extends JFrame {

	//	----------	----------	----------	----------	----------	----------	----------	----------
	public MainWindow(String title) {

		super(title);
		add(new PortViewerPanel());
		pack();
		setVisible(true);

	}
	//	----------	----------	----------	----------	----------	----------	----------	----------

} //MainWindow
