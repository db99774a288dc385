/*
 * A small window, owned by the main window, that shows an indeterminate progress bar and a status
 * label while a worker thread runs. runAndWait starts the thread and then blocks until the window
 * is closed. The static instance and getStatusLabel give other code access to the label and the
 * stage while it is showing.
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

public final class ScriptProgressStage extends Stage {
    /**
     * Each new stage overwrites this reference, so it points to the most recently created one.
     */
    public static ScriptProgressStage instance;
    private final Label statusLabel;
    private Thread worker;

    public ScriptProgressStage(ERModelingWindow erModelingWindow) {
        instance = this;
        setTitle("Generate/Save SQL-Script");
        getIcons().add(AppResources.logoImage);
        ProgressBar pb = new ProgressBar();
        pb.setPrefWidth(200);
        // A negative progress value makes the bar animate without showing a fraction.
        pb.setProgress(-1.0f);
        VBox p = new VBox();
        pb.setBackground(new Background(new BackgroundFill(AppResources.mediumGrayColor, CornerRadii.EMPTY, Insets.EMPTY)));
        statusLabel = new Label("");
        statusLabel.setAlignment(Pos.CENTER);
        Scene scene = new Scene(p, 200, 40);

        p.getChildren().add(pb);
        p.getChildren().add(statusLabel);

        setScene(scene);
        initOwner(erModelingWindow);
        sizeToScene();
        setResizable(false);
    }

    public final void runAndWait(Thread task) {
        worker = task;
        // A daemon thread does not keep the JVM running on exit; setDaemon must be called before
        // start, or it throws.
        worker.setDaemon(true);
        worker.start();
        // showAndWait returns only after the stage is closed, whether or not the worker has
        // finished.
        this.showAndWait();
    }

    public final Label getStatusLabel() {
        return statusLabel;
    }
}
