/*
 * Shows one ER model in a tab: an A3 canvas sits in a StackPane, which a ScrollPane wraps as the
 * tab content. The constructor does all the wiring, so the canvas is built first and the scroll
 * ranges are then read from its size. Key presses on any of the three nodes go to the same canvas
 * method, while a close request is refused for the last tab and otherwise needs confirmation.
 */
package at.fos.ermodel.gui;

import java.io.File;
import java.util.Optional;

import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Tab;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;

/**
 * In this Tab an Erm-Model is shown and can also be created.
 * @see A3
 */
public class U1 extends Tab {
	public final A3 canvas;
	public final StackPane stackpane = new StackPane();
    public final ScrollPane scrollpane;
    
    /**
     * constructor 
     * 
     * @param view the frame
     * @param name name of the tab 
     * @param modelInFile the (optional) file that will be loaded into the canvas
     */
	public U1(B3 view,  String name, File modelInFile) {
	    stackpane.setBackground(new Background(new BackgroundFill(C2.ERMBackgroundColor, CornerRadii.EMPTY, Insets.EMPTY)));

		// The canvas receives this tab in its constructor, before the tab's content and title are
		// set.
		canvas = new A3(view, modelInFile, this);
	    stackpane.getChildren().add(canvas);
		// scroll ranges follow the canvas size
		scrollpane = new ScrollPane(stackpane);
	    scrollpane.setBackground(new Background(new BackgroundFill(Color.TRANSPARENT, CornerRadii.EMPTY, Insets.EMPTY)));

		stackpane.setFocusTraversable(true);
		scrollpane.setFocusTraversable(true);
		scrollpane.setVmin(0);
		scrollpane.setVmax(canvas.getCanvasHeight());
		scrollpane.setHmin(0);
		scrollpane.setHmax(canvas.getCanvasWidth());
		
		// Any key event that reaches the stack pane or the scroll pane first pulls focus to the
		// scroll pane, so later key presses keep arriving at its handler.
		stackpane.addEventFilter(KeyEvent.ANY, e -> {
			scrollpane.requestFocus();
	    });
		scrollpane.addEventFilter(KeyEvent.ANY, e -> {
			scrollpane.requestFocus();
	    });

		setOnCloseRequest(e -> {
	        // With one tab open the size is 1, so closing is refused with a message, and consuming
	        // the event keeps the tab open.
	        if(getTabPane().getTabs().size() <= 1) {
	        	new C1(null, Alert.AlertType.INFORMATION, "Close Tab", "", "To close last tab is not allowed", true, C2.applicationImageIconAsICO, "OK", "Cancel", C2.ButtonBackgroundColor, C2.MouseSelectedColor, C2.FocusOnComponentColor, view.menuDarkMode.isSelected());
	        	e.consume();
	        }
	        else {
	        	final C1 alert = new C1(null, Alert.AlertType.CONFIRMATION, "Close Tab", "", "Do you really want to close", true, C2.applicationImageIconAsICO, "OK", "Cancel", C2.ButtonBackgroundColor, C2.MouseSelectedColor, C2.FocusOnComponentColor, view.menuDarkMode.isSelected());
	        	final Optional<ButtonType> result = alert.getResult();
				// An empty result (dialog dismissed) or any button but OK consumes the event and
				// the tab stays; on OK the view's ermodelModeBTN is selected before the tab
				// closes.
				if (result.isPresent() && result.get() == ButtonType.OK) 
		        	view.ermodelModeBTN.setSelected(true);
				else
					e.consume();
	        }
	    });
		scrollpane.setOnKeyPressed(new EventHandler<KeyEvent>() {
			@Override
			public void handle(KeyEvent event) {
				canvas.sdfdsfd567657rrt(event);
			}
		});
		stackpane.setOnKeyPressed(new EventHandler<KeyEvent>() {
			@Override
			public void handle(KeyEvent event) {
				canvas.sdfdsfd567657rrt(event);
			}
		});
		canvas.setOnKeyPressed(new EventHandler<KeyEvent>() {
			@Override
			public void handle(KeyEvent event) {
				canvas.sdfdsfd567657rrt(event);
			}
		});
	    
	    setContent(scrollpane);
	    
	    // Without a file the given name becomes the title; with a file, only its name is used, not
	    // its path.
	    if(modelInFile == null)
	    	setText(name);
	    else
	    	setText(modelInFile.getName());

	    canvas.requestFocus();
	}
}
