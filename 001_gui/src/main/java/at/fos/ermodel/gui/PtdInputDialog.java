/*
 * Shows a modal, undecorated pair of fields for choosing partial (p) or total (t) and disjunct (d)
 * or not disjunct (nd), placed near a canvas point. Each field's text listener pushes its content
 * back to an allowed value while the user types. The constructor blocks in showAndWait, and
 * afterwards callers read the two fields and the confirmed flag. Enter on the partial field moves
 * focus to the disjunct field through DialogKeyHandler. Enter on the disjunct field fills empty
 * fields with defaults and closes, and Escape in either field calls confirm().
 */
package at.fos.ermodel.gui;

import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public final class PtdInputDialog extends Stage {

	private final PtdInputDialog dialog;
	private final TextField partialField;
	/**
	 * Package-visible so that DialogKeyHandler can move focus here.
	 */
	final TextField disjunctField;
	/**
	 * Starting values kept so that confirm() can put them back; null arguments become p and nd.
	 */
	private final String partialValue, disjunctValue;
	private boolean confirmed = false;

	/**
	 * @param canvas
	 * @param x
	 * @param y
	 * @param partialValue
	 * @param disjunctValue
	 */
	public PtdInputDialog(
			final DiagramCanvas canvas,
			final double x,
			final double y,
			final String partialValue,
			final String disjunctValue
	) {
		super();
		final String title = "Enter P-T-D-ND";

		String _partialValue = partialValue;
		if (_partialValue == null) {
			_partialValue = "p";
		}

		String _disjunctValue = disjunctValue;
		if (_disjunctValue == null) {
			_disjunctValue = "nd";
		}

		this.partialValue = _partialValue;
		this.disjunctValue = _disjunctValue;

		dialog = this;
		setTitle(title);
		initModality(Modality.APPLICATION_MODAL);

		// layout
		partialField = new TextField(_partialValue);
		partialField.setPrefWidth(50);
		// Calling setText inside the listener fires it again with the corrected text, which then
		// passes. Typing x gives p, adding a second letter to p reverts to p, and clearing the
		// field leaves it empty.
		partialField.textProperty().addListener((observable, oldValue, newValue) -> {
			if (newValue.length() == 1 && newValue.charAt(0) != 'p' && newValue.charAt(0) != 't') {
				partialField.setText("p");
			} else if (newValue.length() > 1) {
				partialField.setText(oldValue);
			} else if (newValue.length() == 1 && (newValue.charAt(0) == 'p' || newValue.charAt(0) == 't')) {
				partialField.setText(newValue);
			}
		});
		partialField.setOnMouseEntered(event -> GuiUtil.applyDropShadow(partialField, AppResources.redColor));
		partialField.setOnMouseExited(event -> partialField.setEffect(null));
		partialField.setOnKeyPressed(new DialogKeyHandler(this));

		disjunctField = new TextField(_disjunctValue);
		disjunctField.setPrefWidth(50);
		// For example, typing n into an empty field gives d, the text xd becomes nd, and a third
		// letter added after nd reverts to nd. An empty field is left as it is.
		disjunctField.textProperty().addListener((observable, oldValue, newValue) -> {
			if (newValue.length() == 1 && newValue.charAt(0) != 'd') {
				disjunctField.setText("d");
			} else if (newValue.length() == 2 && !newValue.equals("nd")) {
				disjunctField.setText("nd");
			} else if (newValue.length() > 2) {
				disjunctField.setText(oldValue);
			} else if (newValue.length() == 1 && newValue.charAt(0) == 'd') {
				disjunctField.setText(newValue);
			}
		});
		disjunctField.setOnMouseEntered(event -> GuiUtil.applyDropShadow(disjunctField, AppResources.redColor));
		disjunctField.setOnMouseExited(event -> disjunctField.setEffect(null));
		disjunctField.setOnKeyPressed(event -> {
			switch (event.getCode()) {
				case ENTER:
					// Empty fields fall back to the defaults p and nd before the dialog closes.
					if (partialField.getText() == null || partialField.getText().length() == 0) {
						partialField.setText("p");
					}
					if (disjunctField.getText() == null || disjunctField.getText().length() == 0) {
						disjunctField.setText("nd");
					}
					dialog.close();
					if (!canvas.getTab().getText().contains("*")) {
						canvas.getTab().setText(canvas.getTab().getText() + "*");
					}
					break;
				case ESCAPE:
					confirm();
					break;
				default:
					break;
			}
		});

		final GridPane pane = new GridPane();
		pane.setPadding(new Insets(10, 10, 10, 10));
		pane.setHgap(4);
		pane.add(new Label("ESC->Cancel"), 0, 0);
		pane.add(new Label("Partial[p]/Total[t]:"), 0, 1);
		pane.add(partialField, 1, 1);
		pane.add(new Label("Disjunct[d]/Not disjunct[nd]:"), 0, 2);
		pane.add(disjunctField, 1, 2);
		initStyle(StageStyle.UNDECORATED);
		final Scene scene = new Scene(pane, 230, 90);
		setScene(scene);

		this.setX(x);
		this.setY(y);
		// check bounds
		if (y + scene.getHeight() > canvas.getWindow().getHeight() - 5) {
			this.setY(y - scene.getHeight() - 20);
		}
		if (x + scene.getWidth() > canvas.getWindow().getWidth() - 5) {
			this.setX(x - scene.getWidth() - 20);
		}

		partialField.requestFocus();
		// Selects the initial value from the start, so the first key press replaces it.
		partialField.selectPositionCaret(0);
		partialField.selectEndOfNextWord();

		sizeToScene();
		showAndWait();
	}

	/**
	 * Restores the original values, sets the flag and closes the dialog.
	 */
	final void confirm() {
		partialField.setText(partialValue);
		disjunctField.setText(disjunctValue);
		// Escape sets this flag, and callers check it through isConfirmed after the constructor
		// returns.
		confirmed = true;
		dialog.close();
	}

	/**
	 * @return the partialField
	 */
	public final TextField getPartialField() {
		return partialField;
	}

	/**
	 * @return the disjunctField
	 */
	public final TextField getDisjunctField() {
		return disjunctField;
	}

	/**
	 * @return the confirmed flag
	 */
	public final boolean isConfirmed() {
		return confirmed;
	}

}
