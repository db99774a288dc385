/*
 * Modal, undecorated dialog that asks for two values, partial 'p' or total 't' and disjunct 'd' or
 * not disjunct 'nd', in two text fields whose change listeners force them to those values. The
 * constructor builds the window, shows it and blocks in showAndWait, so the caller reads getP_tTF,
 * getD_ndTF and isDoNothing only after it returns. ESC in either field restores the starting
 * values and sets doNothing. Enter in the first field moves focus to the second, and Enter there
 * closes the dialog with the entered values.
 */
package at.fos.ermodel.gui;

import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

/**
 * Modal dialog to get the partial/total and disjunct/not disjunct values of an entity-hierarchy.
 */

@SuppressWarnings("unused")
public class A6 extends Stage {

	private A6 thisActionMessageDialog;

	private TextField p_tTF;
	private TextField d_ndTF;
	private A3 canvas;
	/**
	 * Becomes true only through setNothingAndLeave, so a caller can tell a cancel apart from a
	 * confirm.
	 */
	private boolean doNothing;
	/**
	 * Starting values after the null defaults, written back into the fields on ESC.
	 */
	private String holdpartial_or_total, holddisjunct_or_notdisjunct;
	
	private boolean darkmode;

	public A6(A3 canvas, double xPos, double yPos, String partial_or_total, String disjunct_or_notdisjunct,boolean darkmode) {
		this.darkmode=darkmode;
		this.canvas = canvas;
		String title = "Enter P-T-D-ND";
		doNothing = false;

		// A null value starts the fields at the defaults 'p' and 'nd', the same defaults
		// setDataAndLeave uses.
		if (partial_or_total == null)
			partial_or_total = "p";
		if (disjunct_or_notdisjunct == null)
			disjunct_or_notdisjunct = "nd";

		holdpartial_or_total = partial_or_total;
		holddisjunct_or_notdisjunct = disjunct_or_notdisjunct;

		thisActionMessageDialog = this;
		setTitle(title);
		initModality(Modality.APPLICATION_MODAL);


		p_tTF = new TextField(partial_or_total);
		p_tTF.setPrefWidth(50);
		// only a single 'p' or 't' is accepted
		p_tTF.textProperty().addListener((observable, oldValue, newValue) -> {

			String s = null;
			// A single wrong character becomes "p", and a second character reverts to the old
			// text, so "p" typed to "pt" stays "p". An empty field matches no branch and is
			// allowed.
			if (newValue.length()==1 && newValue.charAt(0) != 'p' && newValue.charAt(0) != 't') {
				s = "p";
				p_tTF.setText(s);

			} else if (newValue.length() > 1) {
				s = oldValue;
				p_tTF.setText(s);

			} else if(newValue.length()==1 && (newValue.charAt(0) == 'p' || newValue.charAt(0) == 't')){
				s=newValue;
				p_tTF.setText(s);
			}
			
		});
		
		p_tTF.setOnMouseEntered(new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {
				SCTools.BorderToNode(p_tTF, C2.MouseSelectedColor, 10);

			}
		});
		p_tTF.setOnMouseExited(new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {
				p_tTF.setEffect(null);

			}
		});

		p_tTF.setOnKeyPressed(new EventHandler<KeyEvent>() {
			@Override
			public void handle(KeyEvent event) {
				switch (event.getCode()) {

				case ESCAPE:
					setNothingAndLeave();
					break;
				case ENTER:
					d_ndTF.requestFocus();
					break;
				default:
					break;
				}

			}

		});

		d_ndTF = new TextField(disjunct_or_notdisjunct);
		d_ndTF.setPrefWidth(50);
		// only "d" or "nd" is accepted
		d_ndTF.textProperty().addListener((observable, oldValue, newValue) -> {
		
			String s = null;
			// A single character other than 'd' becomes "d", so typing "n" first yields "d", and
			// typing 'd' then gives "dd", which the next branch turns into "nd". Over two
			// characters reverts to the old text.
			if (newValue.length()==1 && newValue.charAt(0) != 'd') {
				s = "d";
				d_ndTF.setText(s);

			} else if (newValue.length() ==2 && !newValue.equals("nd")) {
				s = "nd";
				d_ndTF.setText(s);

			} else if (newValue.length() > 2) {
				s = oldValue;
				d_ndTF.setText(s);

			} else if(newValue.length()==1 && (newValue.charAt(0) == 'd' || (newValue.length() ==2 && newValue.equals("nd"))) ){
				s=newValue;
				d_ndTF.setText(s);
			}
			
		});
		d_ndTF.setOnMouseEntered(new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {
				SCTools.BorderToNode(d_ndTF, C2.MouseSelectedColor, 10);

			}
		});
		d_ndTF.setOnMouseExited(new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {
				d_ndTF.setEffect(null);

			}
		});
		d_ndTF.setOnKeyPressed(new EventHandler<KeyEvent>() {
			@Override
			public void handle(KeyEvent event) {
				switch (event.getCode()) {

				case ESCAPE:
					setNothingAndLeave();
					break;
				case ENTER:
					setDataAndLeave();
					// Appends '*' to the canvas tab title once, as a marker that the model was
					// changed.
					if(!canvas.getTabWithCanvas().getText().contains("*"))
						canvas.getTabWithCanvas().setText(canvas.getTabWithCanvas().getText()+"*");
					break;
					
				default:
					break;
				}

			}

		});

		
		GridPane gPane=new GridPane();
		
		if(darkmode) {
		// Keeps characters 2 to 7 of the colour's string form as the six hex digits after '#'.
		String hexBg="#"+C2.ERMBackgroundColor.toString().substring(2, 8);
			gPane.setStyle("-fx-base: "+hexBg);
		 }
		
		gPane.setPadding(new Insets(10, 10, 10, 10));
		gPane.setHgap(4);

		gPane.add(new Label("ESC->Cancel"), 0, 0);	

		
		gPane.add(new Label("Partial[p]/Total[t]:"), 0, 1);
		gPane.add(p_tTF, 1, 1);

		gPane.add(new Label("Disjunct[d]/Not disjunct[nd]:"), 0, 2);
		gPane.add(d_ndTF, 1, 2);

		initStyle(StageStyle.UNDECORATED);

		Scene scene = new Scene(gPane, 230, 90);
		setScene(scene);
		
		setX(xPos);
		setY(yPos);
		// Flips the dialog above the click point when it would pass the view's bottom edge with a
		// 5 px margin, e.g. yPos 500, height 90, view 560: 590 > 555, so y = 500 - 110 = 390.
		if (yPos + scene.getHeight() > canvas.getView().getHeight() - 5)
			setY(yPos - scene.getHeight() - 20);
		if (xPos + scene.getWidth() > canvas.getView().getWidth() - 5)
			setX(xPos - scene.getWidth() - 20);

		p_tTF.requestFocus();
		p_tTF.selectPositionCaret(0);
		p_tTF.selectEndOfNextWord();

		sizeToScene();
		showAndWait();

	}

	private void setDataAndLeave() {

		// An empty field falls back to the default, since the listeners allow empty text.
		if (p_tTF.getText() == null || p_tTF.getText().length() == 0)
			p_tTF.setText("p");
		if (d_ndTF.getText() == null || d_ndTF.getText().length() == 0)
			d_ndTF.setText("nd");

		thisActionMessageDialog.close();

	}

	private void setNothingAndLeave() {
		// Written before doNothing is set, so the fields a caller reads after a cancel hold the
		// starting values.
		p_tTF.setText(holdpartial_or_total);
		d_ndTF.setText(holddisjunct_or_notdisjunct);

		doNothing = true;
		thisActionMessageDialog.close();

	}

	public TextField getP_tTF() {
		return p_tTF;
	}

	public TextField getD_ndTF() {
		return d_ndTF;
	}

	public boolean isDoNothing() {
		return doNothing;
	}

}
