/*
 * Shows a modal, undecorated window where the user edits a name in a text area, and blocks inside
 * the constructor until the window closes. Enter closes it unless the text is empty, Alt-Enter
 * inserts a line break, and Escape restores the starting name and raises a flag. Callers read the
 * outcome afterwards through getTextTA and isDoNothing.
 */
package at.fos.ermodel.gui;

import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCodeCombination;
import javafx.scene.input.KeyCombination;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public class NameEntryDialog extends Stage {
	private NameEntryDialog thisActionMessageDialog;
	private TextArea textTA;
	private A3 canvas;
	// default is false
	private boolean doNothing;
	/**
	 * Starting name, put back into the text area on Escape.
	 */
	private String holdName;
	private boolean darkmode;
	
	final KeyCombination keyCombinationALT_ENTER = new KeyCodeCombination(KeyCode.ENTER,
	        KeyCombination.ALT_DOWN);

	public NameEntryDialog(A3 canvas,double xPos, double yPos , String name,boolean darkmode) {
		GridPane fPane;
		this.darkmode = darkmode;
		this.canvas = canvas;
		String title = "Enter Name";
		holdName = name;
		doNothing = false;

		thisActionMessageDialog = this;
		
		
		
		this.setTitle(title);
		initModality(Modality.APPLICATION_MODAL);


		
		textTA = new TextArea(name);
		textTA.setPrefWidth(350);
		textTA.setPrefHeight(100);
		textTA.setOnMouseEntered(new EventHandler<MouseEvent>() {
			public void handle(MouseEvent e) {
				SCTools.BorderToNode(textTA, C2.MouseSelectedColor, 10);
			}

		});
		textTA.setOnMouseExited(new EventHandler<MouseEvent>() {
			public void handle(MouseEvent e) {
				textTA.setEffect(null);
				
			}

		});
		
		textTA.setOnKeyPressed(new EventHandler<KeyEvent>() {
			public void handle(KeyEvent e) {
				// Checked before the switch because Alt-Enter also reports ENTER as its code and
				// would otherwise close the dialog.
				if (keyCombinationALT_ENTER.match(e))
				    {
					textTA.insertText(textTA.getCaretPosition(), "\n");
					e.consume();
					return;
			    }
				switch (e.getCode()) {
				case ENTER:
					e.consume(); //Stop the event propagating
					setDataAndLeave();
					// The dialog is only hidden when the text was non-empty, so the tab gets a
					// single "*" marker only for a confirmed edit.
					if (!thisActionMessageDialog.isShowing() && !canvas.getTabWithCanvas().getText().contains("*")) {
						canvas.getTabWithCanvas().setText(
								canvas.getTabWithCanvas().getText() + "*");
					}
					break;
				case ESCAPE:
					setNothingAndLeave();
				default:
					return;
				}
			}
		});

		fPane = new GridPane();
		if (darkmode) {
			String hexBg = "#"+C2.ERMBackgroundColor.toString().substring(2, 8);
			fPane.setStyle("-fx-base: "+hexBg);
		}
		
		
		
		fPane.setPadding(new Insets(10, 10, 10, 10));
		fPane.setHgap(4);
		fPane.add(new Label("ESC->Cancel, Alt-Enter->Linefeed"), 0,0,2,1);
		fPane.add(textTA, 0, 1);

		initStyle(StageStyle.UNDECORATED);
		Scene scene=new Scene(fPane, 370, 150);
		setScene(scene);
		
		setX(xPos);
		setY(yPos);
		
		
		// Flips the window above the point when it would reach within 5 px of the view's bottom,
		// e.g. yPos 500, height 150, view 600: 650 > 595, so y becomes 330.
		if (yPos + scene.getHeight() > canvas.getView().getHeight()-5) {
			setY( yPos - scene.getHeight()-20);
		} 
		
		if (xPos + scene.getWidth() > canvas.getView().getWidth()-5) {
			setX( xPos - scene.getWidth()-20);
		} 

		textTA.requestFocus();
		sizeToScene();
		// Blocks until close, so results are readable right after construction.
		showAndWait();

	}


	/**
	 * Empty text leaves the dialog open.
	 */
	private void setDataAndLeave() {
		if (textTA.getText() == null || textTA.getText().length() == 0) {
			textTA.setText("");
			return;
		}
		thisActionMessageDialog.close();
		return;
	}

	private void setNothingAndLeave() {
		textTA.setText(holdName);
		doNothing = true;
		thisActionMessageDialog.close();
		return;
	}


	public TextArea getTextTA() {
		return textTA;
	}

	/**
	 * True only after Escape.
	 */
	public boolean isDoNothing() {
		return doNothing;
	}

}
