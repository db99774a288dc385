/*
 * Shows a modal, undecorated popup for editing a minimum and a maximum value next to a point on
 * the diagram canvas. The constructor builds both fields with listeners that rewrite typed text as
 * it changes. It keeps the popup inside the canvas view and blocks in showAndWait until the popup
 * closes. ESC restores the starting texts and sets doNothing; ENTER in the maximum field fills
 * empty fields, marks the canvas tab as changed and closes. Callers read the two fields and
 * isDoNothing after the constructor returns.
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

public class MinMaxDialog extends Stage {

	private MinMaxDialog dialog;
	private TextField minTF;
	private TextField maxTF;
	private DiagramCanvas canvas;
	/**
	 * Set to true only by ESC, so a caller can ignore the field texts.
	 */
	private boolean doNothing;
	/**
	 * The starting texts, kept so ESC can put them back.
	 */
	private String holdminimum;
	private String holdmaximum;
	private boolean darkmode;

	public MinMaxDialog(DiagramCanvas canvas, double xPos, double yPos, String minimum, String maximum,
			boolean darkmode) {
		this.darkmode = darkmode;
		this.canvas = canvas;

		final String title = "Enter Min-Max";

		holdminimum = minimum;
		holdmaximum = maximum;

		doNothing = false;

		dialog = this;

		setTitle(title);
		initModality(Modality.APPLICATION_MODAL);

		minTF = new TextField(minimum);
		// Each setText here fires this listener again with the corrected text. For example, "007"
		// becomes "7", while a lone "0" is left as it is.
		minTF.textProperty().addListener((observable, oldValue, newValue) -> {
			// Remove leading zeros
			if (newValue.length() > 1 && newValue.charAt(0) == '0') {
				newValue = newValue.replaceAll("^0*", "");
				if (newValue.length() == 0) {
					newValue = "0";
				}
				minTF.setText(newValue);
			}
			// Strip non-digit characters, keeping the placeholder "m"
			if (!newValue.matches("\\d*") && !newValue.equals("m")) {
				// A lone "m" is allowed, but "m3" becomes "3".
				minTF.setText(newValue.replaceAll("[^\\d]", ""));
			}
		});
		minTF.setPrefWidth(50);
		minTF.setOnMouseEntered(new EventHandler<MouseEvent>() {
			public void handle(MouseEvent event) {
				SCTools.BorderToNode(minTF, Colors.MouseSelectedColor, 10);
			}
		});
		minTF.setOnMouseExited(new EventHandler<MouseEvent>() {
			public void handle(MouseEvent event) {
				minTF.setEffect(null);
			}
		});
		minTF.setOnKeyPressed(new EventHandler<KeyEvent>() {
			@Override
			public void handle(KeyEvent event) {
				switch (event.getCode()) {
				case ESCAPE:
					setNothingAndLeave();
					break;
				case ENTER:
					// ENTER in this field only moves focus to the maximum field; it does not close
					// the popup.
					maxTF.requestFocus();
					break;
				default:
					break;
				}
			}
		});

		maxTF = new TextField(maximum);
		maxTF.setPrefWidth(50);
		// The checks run in order and return after each rewrite. For example, "00" loses its zeros
		// and becomes "0", and the listener fires again and turns that into "n". "n5" becomes "n"
		// at once.
		maxTF.textProperty().addListener((observable, oldValue, newValue) -> {
			// A single 0, a single n or longer non-numeric input becomes n
			if (newValue.length() == 1 && newValue.charAt(0) == '0') {
				newValue = "n";
				maxTF.setText(newValue);
				return;
			}
			if (newValue.length() > 1) {
				if (!newValue.matches("\\d*")) {
					newValue = "n";
					maxTF.setText(newValue);
					return;
				}
			}
			if (newValue.length() == 1 && newValue.charAt(0) == 'n') {
				newValue = "n";
				maxTF.setText(newValue);
				return;
			}
			// Remove leading zeros
			if (newValue.length() > 1 && newValue.charAt(0) == '0') {
				newValue = newValue.replaceAll("^0*", "");

				if (newValue.length() == 0) {
					newValue = "0";
				}
				maxTF.setText(newValue);
				return;
			}

			// Strip non-digit characters
			if (!newValue.matches("\\d*")) {
				maxTF.setText(newValue.replaceAll("[^\\d]", ""));
			}

		});

		maxTF.setOnMouseEntered(new EventHandler<MouseEvent>() {
			public void handle(MouseEvent event) {
				SCTools.BorderToNode(maxTF, Colors.MouseSelectedColor, 10);
			}
		});
		maxTF.setOnMouseExited(new EventHandler<MouseEvent>() {
			public void handle(MouseEvent event) {
				maxTF.setEffect(null);

			}
		});
		maxTF.setOnKeyPressed(new EventHandler<KeyEvent>() {
			@Override
			public void handle(KeyEvent event) {
				switch (event.getCode()) {
				case ESCAPE:
					setNothingAndLeave();
					break;
				case ENTER:
					setDataAndLeave();
					// Adds the asterisk to the tab title only once, to mark unsaved changes.
					if (!canvas.getTabWithCanvas().getText().contains("*"))
						canvas.getTabWithCanvas().setText(canvas.getTabWithCanvas().getText() + "*");
					break;
				default:
					break;
				}
			}
		});

		GridPane gPane = new GridPane();
		if (darkmode) {
			// For a JavaFX Color, whose text form is 0xrrggbbaa, this keeps only rrggbb.
			String hexBg = "#" + ((Colors.ERMBackgroundColor.toString()).substring(2, 8));
			gPane.setStyle("-fx-base: " + hexBg);
		}
		gPane.setPadding(new Insets(10, 10, 10, 10));
		gPane.setHgap(4.0);

		Label label1 = new Label("ESC->Cancel");
		gPane.add(label1, 0, 0, 2, 1);
		Label minLabel = new Label("Minimum:");
		gPane.add(minLabel, 0, 1);
		gPane.add(minTF, 1, 1);
		Label maxLabel = new Label("Maximum:");
		gPane.add(maxLabel, 0, 2);
		gPane.add(maxTF, 1, 2);

		
		initStyle(StageStyle.UNDECORATED);
		
		
		Scene scene = new Scene(gPane, 130, 90);
		this.setScene(scene);
		this.setX(xPos);
		this.setY(yPos);

		// Flips the popup above or to the left when it would pass the view edge. With a height of
		// 90, a yPos of 500 and a view height of 560, 590 > 555, so y becomes 390.
		if ((yPos + scene.getHeight()) > canvas.getView().getHeight() - 5)
			this.setY(yPos - scene.getHeight() - 20);
		if ((xPos + scene.getWidth()) > canvas.getView().getWidth() - 5)
			this.setX(xPos - scene.getWidth() - 20);

		minTF.requestFocus();

		// Selects the first word so typing replaces it.
		minTF.selectPositionCaret(0);
		minTF.selectEndOfNextWord();

		sizeToScene();

		showAndWait();
	}

	/**
	 * An empty minimum falls back to "m" and an empty maximum to "n".
	 */
	private void setDataAndLeave() {
		if (minTF.getText() == null || minTF.getText().length() == 0)
			minTF.setText("m");
		if (maxTF.getText() == null || maxTF.getText().length() == 0)
			maxTF.setText("n");
		dialog.close();
	}

	private void setNothingAndLeave() {
		minTF.setText(holdminimum);
		maxTF.setText(holdmaximum);
		doNothing = true;
		dialog.close();
	}

	public TextField getMinTF() {
		return minTF;
	}

	public TextField getMaxTF() {
		return maxTF;
	}

	public boolean isDoNothing() {
		return doNothing;
	}
}
