/*
 * Shows a modal dialog that edits one table's relation and data-generation settings and exposes
 * its widgets through getters. The constructor builds every widget, wires the handlers that enable
 * or clear the CSV fields, lays out the grid and then blocks in showAndWait. The caller reads the
 * results from the widgets once the constructor returns. OK closes only after validation passes
 * and leaves the edited values in place. Cancel or closing the window first writes the initial
 * values back into the widgets. The datageneration flag decides which controls can be edited at
 * all.
 */
package at.fos.ermodel.gui;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Optional;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.Cursor;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;
import javafx.stage.DirectoryChooser;
import javafx.stage.Modality;
import javafx.stage.Stage;

public class TableSettingsDialog extends Stage {

	/**
	 * Points at the dialog itself, so the anonymous handlers, where this means the handler, can
	 * reach the dialog's fields and pass it as an owner.
	 */
	private TableSettingsDialog thisActionMessageDialog;
	private TextField nameTF;
	private CheckBox createRelationCB;
	private TextField relationNameTF;
	private TextField relationPraefixTF;
	private CheckBox createInsertStatementsCB;
	private TextField numberRowsToInsertTF;
	private CheckBox loadDataFromCSVCB;
	private TextField pathnameOfCSVTF, filenameOfCSVTF;
	private TextArea loadDataCommandTA;

	/**
	 * These hold fields snapshot the constructor arguments so setNothingAndLeave can put them back
	 * into the widgets on cancel.
	 */
	private boolean holdCreateInsertStatements;
	private long holdNumberRowsToInsert;
	private boolean holdLoadDataFromCSV;
	/**
	 * holdPathOfCSV and holdFileOfCSV are set only when the dialog opens with CSV loading on,
	 * which is also the only case in which setNothingAndLeave reads them.
	 */
	private String holdPathOfCSV;
	private String holdFileOfCSV;
	private String holdLoadDataCommand;
	
	private Button createCSVFileBTN;
	private Button defaultLoadCommandBTN;

	private Button okBTN;
	private Button cancelBTN;

	private ModelCanvas canvas;
	private String holdName;
	private String holdRelationName;
	private String holdRelationPraefix;
	private boolean darkmode;
	
	private RelationalModel relationalModel;
	private boolean datageneration;
	
	/**
	 * These are working copies of the CSV state that the checkbox handlers reset to "" or false
	 * when CSV loading is switched off, so re-ticking the box later falls back to defaults.
	 */
	private boolean loadDataFromCSV;
	private String pathAndfilenameOfCSV;
	private String loadDataCommand;

	public TableSettingsDialog(ModelCanvas canvas, double xPos, double yPos, String name, boolean createRelation,
			String relationName, String relationPraefix, boolean createInsertStatements, long numberRowsToInsert,
			boolean loadDataFromCSV, String pathAndfilenameOfCSV, String loadDataCommand, boolean setCreationRelationChangeable,
			boolean darkmode, boolean datageneration, RelationalModel relational, boolean mysql) {

		// Just for create empty csv + sample load data command
		this.relationalModel = relational;
		
		this.darkmode = darkmode;
		this.datageneration = datageneration;
		this.loadDataFromCSV = loadDataFromCSV;
		this.pathAndfilenameOfCSV = pathAndfilenameOfCSV;
		this.loadDataCommand = loadDataCommand;

		this.canvas = canvas;
		// The title combines mode and dialect, e.g. datageneration true with mysql false gives
		// "Generation-MS-SQL", and both false give "Transformation-MS-SQL".
		String title = "Transformation" + (mysql?"-MySQL":"-MS-SQL");
		if (datageneration) {
			title = "Generation" + (mysql?"-MySQL":"-MS-SQL");
		}
		holdName = name;
		holdRelationName = relationName;
		holdRelationPraefix = relationPraefix;
		holdCreateInsertStatements = createInsertStatements;
		holdNumberRowsToInsert = numberRowsToInsert;
		holdLoadDataFromCSV = loadDataFromCSV;
		holdLoadDataCommand = loadDataCommand;

		this.thisActionMessageDialog = this;
		this.setTitle(title);
		this.initModality(Modality.APPLICATION_MODAL);
		// Closing the window cancels, as the Cancel button does.
		this.setOnCloseRequest(e -> setNothingAndLeave());

		nameTF = new TextField(name);
		nameTF.setDisable(true);
		
		// The initial checkbox state here can be replaced by the mode-based block near the end of
		// the constructor.
		createRelationCB = new CheckBox();
		createRelationCB.setSelected(false);
		if (!setCreationRelationChangeable) {
			createRelationCB.setDisable(true);
		}
		if (createRelation) {
			createRelationCB.setSelected(true);
		}

		relationPraefixTF = new TextField(relationPraefix);
		relationPraefixTF.setOnMouseEntered(new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {
				// A hover highlight with the mouse-selected color; the exit handler removes it by
				// clearing the node's effect.
				SCTools.BorderToNode(relationPraefixTF, ERMStyle.MouseSelectedColor, 10);
			}
		});
		relationPraefixTF.setOnMouseExited(new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {
				relationPraefixTF.setEffect(null);
			}
		});

		relationNameTF = new TextField(relationName);
		relationNameTF.setOnMouseEntered(new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {
				SCTools.BorderToNode(relationNameTF, ERMStyle.MouseSelectedColor, 10);
			}
		});
		relationNameTF.setOnMouseExited(new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {
				relationNameTF.setEffect(null);
			}
		});
		
		createInsertStatementsCB = new CheckBox();
		createInsertStatementsCB.setSelected(createInsertStatements);
		createInsertStatementsCB.setDisable(true);
		// The handler uses fields that are assigned further down the constructor; this works
		// because handlers only run after showAndWait displays the fully built dialog.
		createInsertStatementsCB.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				// Ticking re-enables the CSV checkbox and then either the row count or the CSV
				// widgets, depending on whether CSV loading is already ticked. Unticking disables
				// all of these, empties the CSV texts and the working copies, and unticks CSV
				// loading.
				if (createInsertStatementsCB.isSelected()) {
					loadDataFromCSVCB.setDisable(false);
					if (!loadDataFromCSVCB.isSelected()) {
						numberRowsToInsertTF.setDisable(false);
					} else {
						pathnameOfCSVTF.setDisable(false);
						filenameOfCSVTF.setDisable(false);
						loadDataCommandTA.setDisable(false);
						createCSVFileBTN.setDisable(false);
						defaultLoadCommandBTN.setDisable(false);
					}
				} else {
					loadDataFromCSVCB.setDisable(true);
					numberRowsToInsertTF.setDisable(true);
					pathnameOfCSVTF.setDisable(true);
					filenameOfCSVTF.setDisable(true);
					loadDataCommandTA.setDisable(true);
					createCSVFileBTN.setDisable(true);
					defaultLoadCommandBTN.setDisable(true);
					pathnameOfCSVTF.setText("");
					filenameOfCSVTF.setText("");
					loadDataCommandTA.setText("");
					thisActionMessageDialog.pathAndfilenameOfCSV = "";
					thisActionMessageDialog.loadDataCommand = "";
					thisActionMessageDialog.loadDataFromCSV = false;
					loadDataFromCSVCB.setSelected(false);
				}
			}
		});

		loadDataFromCSVCB = new CheckBox();
		loadDataFromCSVCB.setSelected(loadDataFromCSV);
		loadDataFromCSVCB.setDisable(true);
		loadDataFromCSVCB.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				// Ticking CSV loading disables the row count, since rows then come from the file,
				// and enables the CSV widgets and their two buttons.
				if (loadDataFromCSVCB.isSelected()) {
					numberRowsToInsertTF.setDisable(true);
					pathnameOfCSVTF.setDisable(false);
					filenameOfCSVTF.setDisable(false);
					loadDataCommandTA.setDisable(false);
					// Reads the dialog's working copy, which an earlier untick sets to "", so a
					// previous path is only reused if it has not been cleared.
					if (thisActionMessageDialog.pathAndfilenameOfCSV != null && thisActionMessageDialog.pathAndfilenameOfCSV.length() != 0) {
						System.out.println("im else" + pathAndfilenameOfCSV);
						int lastSlashIndex = thisActionMessageDialog.pathAndfilenameOfCSV.lastIndexOf("/");
						String pathname = thisActionMessageDialog.pathAndfilenameOfCSV.substring(0, lastSlashIndex);
						String filename = thisActionMessageDialog.pathAndfilenameOfCSV.substring(lastSlashIndex, pathAndfilenameOfCSV.length());
						pathnameOfCSVTF.setText(pathname);
						filenameOfCSVTF.setText(filename);
					} else {
						// Without a stored path, this defaults to the user's home directory with
						// backslashes turned into "/" and a trailing "/". The file name is prefix
						// plus relation name plus ".csv", e.g. "t_" and "Customer" give
						// "t_Customer.csv".
						String defDir = System.getProperty("user.home");
						defDir = defDir.replace("\\", "/");
						pathnameOfCSVTF.setText(defDir + "/");
						filenameOfCSVTF.setText(relationPraefixTF.getText() + relationNameTF.getText() + ".csv");
					}
					if (thisActionMessageDialog.loadDataCommand != null) {
						loadDataCommandTA.setText(thisActionMessageDialog.loadDataCommand);
					}
					createCSVFileBTN.setDisable(false);
					defaultLoadCommandBTN.setDisable(false);
				} else {
					// Unticking brings back the row count field and wipes both the CSV texts and
					// the working copies, leaving no stale path behind.
					numberRowsToInsertTF.setDisable(false);
					pathnameOfCSVTF.setDisable(true);
					filenameOfCSVTF.setDisable(true);
					loadDataCommandTA.setDisable(true);
					createCSVFileBTN.setDisable(true);
					defaultLoadCommandBTN.setDisable(true);
					pathnameOfCSVTF.setText("");
					filenameOfCSVTF.setText("");
					loadDataCommandTA.setText("");
					thisActionMessageDialog.pathAndfilenameOfCSV = "";
					thisActionMessageDialog.loadDataCommand = "";
					thisActionMessageDialog.loadDataFromCSV = false;
				}
			}
		});

		// Insert generation switched on initially is what allows the CSV checkbox to be used; the
		// mode block at the end recomputes this.
		if (createInsertStatements) {
			loadDataFromCSVCB.setDisable(false);
		}

		numberRowsToInsertTF = new TextField(String.valueOf(numberRowsToInsert));
		numberRowsToInsertTF.setDisable(true);
		// The row count can only be edited when inserts are generated without a CSV source.
		if (createInsertStatements && !loadDataFromCSV) {
			numberRowsToInsertTF.setDisable(false);
		}

		pathnameOfCSVTF = new TextField();
		pathnameOfCSVTF.setDisable(true);
		if (loadDataFromCSV) {
			pathnameOfCSVTF.setDisable(false);
			// The path field keeps everything up to and including the last "/", e.g.
			// "/home/u/data/t_A.csv" gives "/home/u/data/"; a value without "/" gives an empty
			// path.
			if (thisActionMessageDialog.pathAndfilenameOfCSV != null && thisActionMessageDialog.pathAndfilenameOfCSV.length() != 0) {
				int lastSlashIndex = pathAndfilenameOfCSV.lastIndexOf("/");
				String pathname = pathAndfilenameOfCSV.substring(0, lastSlashIndex + 1);
				pathnameOfCSVTF.setText(pathname);
			} else if (datageneration) {
				String defDir = System.getProperty("user.home");
				defDir = defDir.replace("\\", "/");
				pathnameOfCSVTF.setText(defDir + "/");
			}
			// Snapshot used by cancel to restore the path field.
			holdPathOfCSV = pathnameOfCSVTF.getText();
		}
		pathnameOfCSVTF.setOnMousePressed(new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {
				// A right-click opens a directory chooser that starts at the typed path. A chosen
				// folder replaces the text as its absolute path with "/" separators and a trailing
				// "/"; dismissing the chooser leaves the text as it was.
				if (event.getButton() == MouseButton.SECONDARY) {
					DirectoryChooser dc = new DirectoryChooser();
					File file = new File(pathnameOfCSVTF.getText());
					dc.setInitialDirectory(file);
					file = dc.showDialog(thisActionMessageDialog);
					if (file != null) {
						String dirName = file.getAbsolutePath() + "/";
						dirName = dirName.replace("\\", "/");
						pathnameOfCSVTF.setText(dirName);
					}
				}
			}
		});

		filenameOfCSVTF = new TextField();
		// On opening, the file name is built from the prefix and relation name fields, not split
		// from the stored path, and is snapshotted for cancel.
		if (thisActionMessageDialog.loadDataFromCSV) {
			filenameOfCSVTF.setText(relationPraefixTF.getText() + relationNameTF.getText() + ".csv");
			holdFileOfCSV = filenameOfCSVTF.getText();
		}
		filenameOfCSVTF.setDisable(true);

		loadDataCommandTA = new TextArea();
		loadDataCommandTA.setPrefWidth(500);
		loadDataCommandTA.setPrefHeight(300);
		loadDataCommandTA.setDisable(true);
		if (loadDataFromCSV) {
			loadDataCommandTA.setDisable(false);
			loadDataCommandTA.setText(loadDataCommand);
		}
		
		createCSVFileBTN = new Button("Create empty csv");
		createCSVFileBTN.setTooltip(new Tooltip("If csv doesn't exist you can create an empty file"));
		createCSVFileBTN.setOnAction(new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent event) {
				
				boolean csvCreation = false;
				
				// Path and file name are joined with an extra "/" separator before the existence
				// check.
				File file = new File(pathnameOfCSVTF.getText() + "/" + filenameOfCSVTF.getText());
				if (file.exists()) {
					CustomAlert alert = new CustomAlert(null, Alert.AlertType.CONFIRMATION, "Create csv file", "", "File exists, do you want to overwrite?",
							true, ERMStyle.applicationImageIconAsICO, "OK", "Cancel", ERMStyle.ButtonBackgroundColor, ERMStyle.MouseSelectedColor,
							ERMStyle.FocusOnComponentColor, darkmode);

					// Only an explicit OK allows the overwrite; Cancel or a dismissed alert leaves
					// csvCreation false and nothing is written.
					Optional<ButtonType> result = alert.getResult();
					if (result.isPresent()) {
						if (result.get() == ButtonType.OK) {
							csvCreation = true;
						}
					}
				} else {
					csvCreation = true;
				}
				if (csvCreation) {
					try {
						FileWriter myWriter = new FileWriter(file);
						// The file receives whatever the relational model generates as header line
						// and first empty row for the table named prefix plus relation name.
						myWriter.write(relationalModel.generateHeaderLineAndFirstEmptyRow(relationPraefixTF.getText() + relationNameTF.getText()));
						myWriter.close();

					} catch (IOException e) {
						// Write failures are reported in an error alert owned by this dialog, and
						// the dialog stays open.
						Alert errorAlert = new Alert(Alert.AlertType.ERROR, "The csv file could not be created: " + e.getMessage());
						errorAlert.initOwner(thisActionMessageDialog);
						errorAlert.showAndWait();
					}
				}

			}
		});

		defaultLoadCommandBTN = new Button("Default load command");
		defaultLoadCommandBTN.setTooltip(new Tooltip("Creates the default load command"));
		defaultLoadCommandBTN.setOnAction(new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent event) {
				// Path and file name are joined with no separator, so this relies on the path
				// field ending in "/", as the defaults and the directory chooser make it. The
				// mysql flag chooses the command's dialect.
				loadDataCommandTA.setText(relationalModel.generateLoadDataCommand(pathnameOfCSVTF.getText() + filenameOfCSVTF.getText(),
						relationPraefixTF.getText() + relationNameTF.getText(), mysql));
			}
		});

		okBTN = new Button("Ok");
		okBTN.setBackground(new Background(new BackgroundFill(ERMStyle.ButtonBackgroundColor, new CornerRadii(5), Insets.EMPTY)));
		okBTN.setOnMouseEntered(new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {
				getScene().getRoot().setCursor(Cursor.HAND);
				SCTools.BorderToNode(okBTN, ERMStyle.MouseSelectedColor, 10);
			}
		});
		okBTN.setOnMouseExited(new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {
				getScene().getRoot().setCursor(Cursor.DEFAULT);
				okBTN.setEffect(null);
				if (okBTN.isFocused()) {
					SCTools.BorderToNode(okBTN, ERMStyle.FocusOnComponentColor, 10);
				}
			}
		});
		// Gives the focused OK button the focus border and clears any effect on the prefix field
		// and the Cancel button, so only one border shows at a time.
		okBTN.focusedProperty().addListener((obs, oldVal, newVal) -> {
			if (okBTN.isFocused()) {
				SCTools.BorderToNode(okBTN, ERMStyle.FocusOnComponentColor, 10);
				relationPraefixTF.setEffect(null);
				cancelBTN.setEffect(null);
			} else {
				okBTN.setEffect(null);
			}
		});
		okBTN.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				setDataAndLeave();
				// After the OK attempt, the canvas tab's title gets a single trailing "*", added
				// only when none is there yet, even if validation kept the dialog open.
				if (!canvas.getTabWithCanvas().getText().contains("*")) {
					canvas.getTabWithCanvas().setText(canvas.getTabWithCanvas().getText() + "*");
				}
			}
		});
		// Enter on the focused OK button behaves exactly like a click.
		okBTN.setOnKeyPressed(new EventHandler<KeyEvent>() {
			@Override
			public void handle(KeyEvent event) {
				switch (event.getCode()) {
				case ENTER:
					setDataAndLeave();
					if (!canvas.getTabWithCanvas().getText().contains("*")) {
						canvas.getTabWithCanvas().setText(canvas.getTabWithCanvas().getText() + "*");
					}
					break;
				default:
					break;
				}
			}
		});

		cancelBTN = new Button("Cancel");
		cancelBTN.setBackground(new Background(new BackgroundFill(ERMStyle.ButtonBackgroundColor, new CornerRadii(5), Insets.EMPTY)));
		cancelBTN.setOnMouseEntered(new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {
				getScene().getRoot().setCursor(Cursor.HAND);
				SCTools.BorderToNode(cancelBTN, ERMStyle.MouseSelectedColor, 10);
			}
		});
		cancelBTN.setOnMouseExited(new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {
				getScene().getRoot().setCursor(Cursor.DEFAULT);
				cancelBTN.setEffect(null);
				if (cancelBTN.isFocused()) {
					SCTools.BorderToNode(cancelBTN, ERMStyle.FocusOnComponentColor, 10);
				}
			}
		});
		cancelBTN.focusedProperty().addListener((obs, oldVal, newVal) -> {
			if (cancelBTN.isFocused()) {
				SCTools.BorderToNode(cancelBTN, ERMStyle.FocusOnComponentColor, 10);
				relationPraefixTF.setEffect(null);
				okBTN.setEffect(null);
			} else {
				cancelBTN.setEffect(null);
			}
		});
		cancelBTN.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				setNothingAndLeave();
			}
		});
		// Enter on the focused Cancel button behaves like a click and restores the initial values.
		cancelBTN.setOnKeyPressed(new EventHandler<KeyEvent>() {
			@Override
			public void handle(KeyEvent event) {
				switch (event.getCode()) {
				case ENTER:
					setNothingAndLeave();
					break;
				default:
					break;
				}
			}
		});

		GridPane gridPane = new GridPane();

		if (darkmode) {
			// Characters 2 to 7 of the color's string form become the hex value, e.g. a form like
			// 0x2b2b2bff yields "#2b2b2b", which is then used as the dark base for all controls in
			// the grid.
			String hexBg = "#" + ERMStyle.ERMBackgroundColor.toString().substring(2, 8);
			gridPane.setStyle("-fx-base: " + hexBg);
		}

		gridPane.setPadding(new Insets(10, 10, 10, 10));
		gridPane.setVgap(4);
		gridPane.setHgap(4);

		gridPane.add(new Label("Name:"), 0, 0);
		gridPane.add(nameTF, 1, 0);

		gridPane.add(new Label("Create relation:"), 0, 1);
		gridPane.add(createRelationCB, 1, 1);

		gridPane.add(new Label("Relation name:"), 0, 2);
		gridPane.add(relationNameTF, 1, 2);

		gridPane.add(new Label("Relation praefix:"), 0, 3);
		gridPane.add(relationPraefixTF, 1, 3);

		// Separators span both columns to split the form into relation, insert, row-count and CSV
		// sections.
		gridPane.add(new Separator(), 0, 4, 2, 1);

		gridPane.add(new Label("Create inserts:"), 0, 5);
		gridPane.add(createInsertStatementsCB, 1, 5);

		gridPane.add(new Separator(), 0, 6, 2, 1);

		gridPane.add(new Label("Number of rows:"), 0, 7);
		gridPane.add(numberRowsToInsertTF, 1, 7);

		gridPane.add(new Separator(), 0, 8, 2, 1);

		gridPane.add(new Label("Load data from csv:"), 0, 9);
		gridPane.add(loadDataFromCSVCB, 1, 9);

		gridPane.add(new Label("Pathname csv:"), 0, 10);
		gridPane.add(pathnameOfCSVTF, 1, 10);

		gridPane.add(new Label("Filename csv:"), 0, 11);
		gridPane.add(filenameOfCSVTF, 1, 11);

		gridPane.add(new Label("Load data command:"), 0, 12);
		gridPane.add(loadDataCommandTA, 1, 12);

		FlowPane fp = new FlowPane();
		fp.setHgap(10);
		fp.getChildren().addAll(createCSVFileBTN, defaultLoadCommandBTN);
		gridPane.add(fp, 1, 13, 1, 1);

		FlowPane fp1 = new FlowPane();
		fp1.setHgap(10);
		fp1.getChildren().addAll(okBTN, cancelBTN);
		gridPane.add(fp1, 0, 14, 2, 1);

		Scene scene = new Scene(gridPane, 650, 420);

		this.setScene(scene);
		this.sizeToScene();
		this.setX(xPos);
		this.setY(yPos);

		// When the dialog's bottom would come within 5 px of the view's lower edge, it is placed
		// above the anchor instead. E.g. yPos 500, height 420, view 800: 920 > 795, so y becomes
		// 500 - 420 - 20 = 60.
		if (yPos + scene.getHeight() > canvas.getView().getHeight() - 5) {
			this.setY(yPos - scene.getHeight() - 20);
		}

		// Same flip horizontally: the dialog moves left of xPos by its width plus 20 when it would
		// reach the view's right edge.
		if (xPos + scene.getWidth() > canvas.getView().getWidth() - 5) {
			this.setX(xPos - scene.getWidth() - 20);
		}

		relationNameTF.requestFocus();
		this.sizeToScene();

		// This mode block overrides the enable states set above. Generation mode locks the
		// relation fields and unlocks inserts, while transformation mode does the reverse and also
		// locks every CSV control.
		createRelationCB.setDisable(datageneration);
		relationNameTF.setDisable(datageneration);
		relationPraefixTF.setDisable(datageneration);
		createInsertStatementsCB.setDisable(!datageneration);
		// The CSV checkbox is usable only in generation mode with inserts ticked; the other CSV
		// widgets then follow that checkbox's state.
		loadDataFromCSVCB.setDisable((!datageneration) || (!createInsertStatementsCB.isSelected()));
		if (datageneration) {
			loadDataCommandTA.setDisable(!loadDataFromCSVCB.isSelected());
			pathnameOfCSVTF.setDisable(!loadDataFromCSVCB.isSelected());
			filenameOfCSVTF.setDisable(!loadDataFromCSVCB.isSelected());
			createCSVFileBTN.setDisable(!loadDataFromCSVCB.isSelected());
			defaultLoadCommandBTN.setDisable(!loadDataFromCSVCB.isSelected());
		} else {
			loadDataCommandTA.setDisable(true);
			pathnameOfCSVTF.setDisable(true);
			filenameOfCSVTF.setDisable(true);
			createCSVFileBTN.setDisable(true);
			defaultLoadCommandBTN.setDisable(true);
		}

		// Blocks until the dialog closes, so the constructor returns only when the user is done
		// and the getters hold the final values.
		this.showAndWait();

	}
	
	/**
	 * Nothing is copied on OK: the dialog closes, leaving the edited widget values for the caller
	 * to read. It stays open with no message if the name is empty or, in generation mode with CSV
	 * loading ticked, if the path, file name or load command is empty.
	 */
	private void setDataAndLeave() {
		if (nameTF.getText() == null || nameTF.getText().length() == 0) {
			return;
		} else {
			if (datageneration) {
				// Tests the current checkbox state, so a box ticked in the dialog is also checked.
				if (loadDataFromCSVCB.isSelected()) {
					if (pathnameOfCSVTF.getText() == null || pathnameOfCSVTF.getText().length() == 0) {
						return;
					}
					if (filenameOfCSVTF.getText() == null || filenameOfCSVTF.getText().length() == 0) {
						return;
					}
					if (loadDataCommandTA.getText() == null || loadDataCommandTA.getText().length() == 0) {
						return;
					}
				}
			}
		}
		thisActionMessageDialog.close();
	}

	/**
	 * Restores the values passed in, so a caller reading the widgets after close sees them
	 * unchanged. The name, relation name and prefix, inserts and CSV widgets are reset.
	 */
	private void setNothingAndLeave() {
		nameTF.setText(holdName);
		relationNameTF.setText(holdRelationName);
		relationPraefixTF.setText(holdRelationPraefix);
		createInsertStatementsCB.setSelected(holdCreateInsertStatements);
		numberRowsToInsertTF.setText(String.valueOf(holdNumberRowsToInsert));
		loadDataFromCSVCB.setSelected(holdLoadDataFromCSV);
		if (!holdLoadDataFromCSV) {
			pathnameOfCSVTF.setText("");
			filenameOfCSVTF.setText("");
			loadDataCommandTA.setText("");
		} else {
			pathnameOfCSVTF.setText(holdPathOfCSV);
			filenameOfCSVTF.setText(holdFileOfCSV);
			loadDataCommandTA.setText(holdLoadDataCommand);
		}
		thisActionMessageDialog.close();
	}

	/**
	 * The getters return the live widgets, not copies of their values; they are meant to be read
	 * after the constructor has returned.
	 */
	public TextField getNameTF() {
		return nameTF;
	}

	public CheckBox getCreateRelationCB() {
		return createRelationCB;
	}

	public TextField getRelationNameTF() {
		return relationNameTF;
	}

	public TextField getRelationPraefixTF() {
		return relationPraefixTF;
	}

	public CheckBox getCreateInsertStatementsCB() {
		return createInsertStatementsCB;
	}

	public TextField getNumberRowsToInsertTF() {
		return numberRowsToInsertTF;
	}

	public CheckBox getLoadDataFromCSVCB() {
		return loadDataFromCSVCB;
	}

	public TextField getPathnameOfCSVTF() {
		return pathnameOfCSVTF;
	}

	public TextField getFilenameOfCSVTF() {
		return filenameOfCSVTF;
	}

	public TextArea getLoadDataCommandTA() {
		return loadDataCommandTA;
	}
}
