/*
 * JavaFX entry point: main calls launch, and start ignores the supplied stage and only constructs
 * a B3.
 */
package at.fos.ermodel.gui;

import javafx.application.Application;
import javafx.stage.Stage;

public class ERModelApplication extends Application {
    
    @Override
    public void start(Stage stage) throws Exception {
        new B3();
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) {
        launch(args);
    }
}
