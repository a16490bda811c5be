/**
 * Entry point: opens the main window and makes closing it end the program.
 */
public class ParallelPortViewer {

    public static void main (final String[] arg) {

		MainWindow mainWindow = new MainWindow("Parallel Port Viewer");
        mainWindow.setDefaultCloseOperation(MainWindow.EXIT_ON_CLOSE);

    } //main

} //ParallelPortViewer
