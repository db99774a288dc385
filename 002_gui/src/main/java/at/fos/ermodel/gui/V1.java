/*
 * Shows a small, non-resizable window with an indeterminate progress bar and a filename label
 * while an SQL script is generated or saved. A caller passes a worker thread to setThread. That
 * method starts the thread and then blocks in showAndWait until the window closes.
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

public class V1 extends Stage {
	/**
	 * Holds the most recently constructed dialog, so other code can reach it statically.
	 */
	public static V1 thisActionMessageDialog;	
	private ProgressBar progress;
	private Label showFilename;
	private Thread th;

	public V1(B3 siteCommanderFrame_) {
		thisActionMessageDialog = this;		
		setTitle("Generate/Save SQL-Script");
		getIcons().add(C2.applicationImageIconAsICO);
		progress = new ProgressBar();
		progress.setPrefWidth(200);
		progress.setProgress(ProgressBar.INDETERMINATE_PROGRESS);
		
		VBox root = new VBox();
		progress.setBackground(new Background(new BackgroundFill(C2.ButtonBackgroundColor, CornerRadii.EMPTY, Insets.EMPTY)));
	    this.showFilename = new Label("");
	    this.showFilename.setAlignment(Pos.CENTER);

		Scene scene = new Scene(root, 200, 40);
		
		root.getChildren().add(this.progress);
		root.getChildren().add(this.showFilename);

		setScene(scene);

		if (siteCommanderFrame_ != null) initOwner(siteCommanderFrame_); 
		sizeToScene();
		setResizable(false);
	}

	public ProgressBar getProgress() {
		return progress;
	}

	private void startTimer() {
		// Daemon status has to be set before start, because Thread rejects the change once the
		// thread is running; a daemon thread also does not keep the JVM alive.
		th.setDaemon(true);
		th.start();
	}

	public void setThread(Thread th) {
		this.th = th;
		startTimer();
		showAndWait();
	}

	public Label getShowFilename() {
		return showFilename;
	}


}
