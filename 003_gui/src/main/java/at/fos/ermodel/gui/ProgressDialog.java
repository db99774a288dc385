/*
 * Shows a small window with an indeterminate progress bar and a status label while a worker thread
 * runs. The constructor stores itself in the public static instance, and each new dialog replaces
 * that reference. runTask starts the worker as a daemon and then blocks in showAndWait until the
 * dialog is closed.
 */
package at.fos.ermodel.gui;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

public final class ProgressDialog extends Stage {

    public static ProgressDialog instance;

    private Thread worker;

    private final Label statusLabel;

    /**
     * Constructor
     */
    public ProgressDialog(EditorController mainWindow) {
        ProgressDialog.instance = this;
        this.setTitle("Generate/Save SQL-Script");
        this.getIcons().add(Resources.erdLogoImage);
        final ProgressBar prog = new ProgressBar();
        prog.setPrefWidth(200);
        // -1 is the ProgressBar's indeterminate value, so the bar animates without showing a
        // fraction.
        prog.setProgress(-1);
        final VBox vbox = new VBox();
        prog.setBackground(new Background(new BackgroundFill(Resources.lightGrayColor, CornerRadii.EMPTY, Insets.EMPTY)));
        this.statusLabel = new Label("");
        this.statusLabel.setAlignment(Pos.CENTER);

        final Scene scene = new Scene(vbox, 200, 40);
        vbox.getChildren().add(prog);
        vbox.getChildren().add(this.statusLabel);
        this.setScene(scene);
        // The owner must be set before the stage is shown; it ties this window to the main window.
        this.initOwner(mainWindow);
        this.sizeToScene();
        this.setResizable(false);
    }

    /**
     * Starts the dialog, use the worker thread
     *
     * @param worker working thread
     */
    public void runTask(final Thread worker) {
        this.worker = worker;
        // As a daemon, the worker does not keep the JVM alive once the application's other threads
        // end.
        this.worker.setDaemon(true);
        this.worker.start();
        // The worker is started first so it runs while this call blocks the caller.
        this.showAndWait();
    }

    public Label getStatusLabel() {
        return statusLabel;
    }
}
