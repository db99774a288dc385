/*
 * Starts the JavaFX application and hands control to the editor.
 */
package at.fos.ermodel.gui;

import javafx.application.Application;
import javafx.stage.Stage;

/**
 * Main entry point for application...
 */

public class MainApp extends Application {


    public MainApp() {
    }

    public static void main(String[] args) {

        launch(args);

    }

    @Override
    public void start(Stage stage) {

        // start runs on the JavaFX application thread, so the editor is built there.
        new EditorController();

    }




}
