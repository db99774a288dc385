/*
 * Static helpers for the GUI that work in four groups. They move images between files, Base64 text
 * and JavaFX images, and copy objects through Java serialization. They create the per-user program
 * directory and the properties file in it, and restyle or render JavaFX nodes. They also produce
 * random sample values as strings, some computed and some drawn from line-based sources that are
 * read once and then cached in randomData. getRandomData is the entry point for source-based
 * values: it calls readRandomData on a cache miss.
 */
package at.fos.ermodel.gui;

import com.sun.org.apache.xml.internal.security.exceptions.Base64DecodingException;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import javafx.embed.swing.SwingFXUtils;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.effect.ColorAdjust;
import javafx.scene.effect.DropShadow;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.image.WritableImage;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;

import javax.imageio.ImageIO;

public class SCTools {
	/**
	 * Cache of loaded source lines. The key is the source name, or the extern key when the source
	 * is "Extern". Entries stay for the life of the JVM.
	 */
	public static HashMap<String, ArrayList<String>> randomData = new HashMap<>();
	/**
	 * Option labels for value generation; "Extern" is the one name that readRandomData and
	 * getRandomData treat specially.
	 */
	public static String[] generationTypesSTR = { "No", "Extern", "Random Integer", "Random Decimal", "Random Text",
			"Random Date", "Random Boolean", "Random Color", "Random Company", "Random Country",
			"Random Departmentname", "Random Firstname", "Random Jobname", "Random Language", "Random Lastname",
			"Random Mediacategory", "Random Mediapublisher", "Random Mediatitle", "Random Mediatype", "Random Place",
			"Random Profession", "Random Rentalequipment", "Random Street" };

	public static String getLastFileExtension(String filename) {
		String extension = "";
		// With no dot, lastIndexOf gives -1 and substring(0) returns the whole name; "a.tar.gz"
		// yields "gz".
		int i = filename.lastIndexOf('.');
		extension = filename.substring(i + 1);

		return extension;
	}

	/*
	 * Returns number jpg files in a given directory
	 */
	public static Integer numberJPGFilesInDirectory(String directoryWhereToLoad) {
		Integer numberFiles = 0;
		File f = new File(directoryWhereToLoad);
		FileFilter fileFilter = new FileFilter() {

			@Override
			public boolean accept(File file) {
				// Only the two exact casings match, so a name such as "x.Jpg" is not counted.
				if (file.getName().endsWith(".JPG") || file.getName().endsWith(".jpg")) {
					return true;
				}
				return false;
			}
		};

		// The path must name a readable directory; otherwise listFiles returns null and reading
		// its length throws NullPointerException.
		File[] imageFiles = f.listFiles(fileFilter);
		numberFiles = imageFiles.length;

		return numberFiles;
	}

	public static String convertImageToBase64String(String filename) {
		File f = new File(filename);
		FileInputStream fis = null;
		byte[] byteArray = null;
		try {
			// The whole file is loaded into memory before encoding; on any read failure the method
			// prints the trace and returns null.
			byteArray = Files.readAllBytes(f.toPath());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		return com.sun.org.apache.xml.internal.security.utils.Base64.encode(byteArray);
	}

	public static Image convertBase64StringToImage(String base64String) {
		String imageAsString = base64String;

		Image image = null;

		byte[] byteArray = null;
		try {
			// Text that is not valid Base64 yields null before any file is touched.
			byteArray = com.sun.org.apache.xml.internal.security.utils.Base64.decode(imageAsString);
		} catch (Base64DecodingException e2) {

			e2.printStackTrace();
			return null;
		}

		try {
			// ImageIO.read is given a file here, so the decoded bytes are first written to a
			// temporary file; the finally block deletes it on every path.
			File tempFile = File.createTempFile("tempJpg", null);
			try {
				try (FileOutputStream fos = new FileOutputStream(tempFile)) {
					fos.write(byteArray);
				}

				BufferedImage bi = ImageIO.read(tempFile);
				image = SwingFXUtils.toFXImage(bi, null);
			} finally {
				tempFile.delete();
			}
		} catch (IOException e1) {
			// On an I/O failure image is still null, so callers get null.
			e1.printStackTrace();
		}
		return image;
	}

	public static byte[] convertObjectToBytes(Object object) throws IOException {
		try (ByteArrayOutputStream bos = new ByteArrayOutputStream();
				ObjectOutput out = new ObjectOutputStream(bos)) {
			// Standard Java serialization, so the object and everything it references must be
			// Serializable; convertBytesToObject reverses this.
			out.writeObject(object);
			return bos.toByteArray();
		}
	}

	public static Object convertBytesToObject(byte[] bytes) throws IOException, ClassNotFoundException {
		try (ByteArrayInputStream bis = new ByteArrayInputStream(bytes); ObjectInput in = new ObjectInputStream(bis)) {
			return in.readObject();
		}
	}

	public static String createTempDirectory(String dirname) throws IOException {
		// dirname is only a prefix; the JVM appends a unique suffix, and the returned string gets
		// a trailing "/" so file names can be appended directly.
		final Path tempDir = Files.createTempDirectory(dirname);
		Runtime.getRuntime().addShutdownHook(new Thread() {
			@Override
			public void run() {
			}
		});
		return tempDir.toAbsolutePath().toString() + "/";
	}

	public static boolean createProgramDirectory() throws IOException {
		String homeDir = System.getProperty("user.home") + "/MyEasyDB/";
		File directory = new File(homeDir);
		boolean created = false;
		// Returns true when the directory already existed or mkdirs succeeded, and false only when
		// creation failed.
		if (!directory.exists()) {
			created = directory.mkdirs();
		} else {
			created = true;
		}
		return created;
	}

	public static C2.PropertiesToSave createPropertiesFile(C2.PropertiesToSave prop, boolean closeProgram) throws IOException, ClassNotFoundException {

		String homeDir = System.getProperty("user.home") + "/MyEasyDB/";
		File propFile = new File(homeDir + "properties");
		// When the file exists and the program is not closing, the saved object replaces prop and
		// the passed value is discarded. Otherwise, at shutdown or on first run, prop is written
		// out and returned as is. createProgramDirectory must run first, or opening the output
		// stream fails with an IOException.
		if (propFile.exists() && !closeProgram) {
			try (FileInputStream fis = new FileInputStream(homeDir + "properties");
					ObjectInputStream ois = new ObjectInputStream(fis)) {
				prop = (C2.PropertiesToSave) ois.readObject();
			}
		}
		else {
			try (FileOutputStream fos = new FileOutputStream(homeDir + "properties");
					ObjectOutputStream oos = new ObjectOutputStream(fos)) {
				oos.writeObject(prop);
			}
		}

		return prop;
	}

	public static Path createTempDirectoryAsPath() throws IOException {
		// A null prefix lets the JVM choose the whole directory name.
		final Path tempDir = Files.createTempDirectory(null);
		Runtime.getRuntime().addShutdownHook(new Thread() {
			@Override
			public void run() {
			}
		});
		return tempDir;

	}

	/**
	 * Makes a deep copy by serializing to memory and reading back. Any failure prints a trace and
	 * returns null instead of throwing.
	 */
	public static Object copyObject(Object objSource) {
		Object objDest = null;
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();

			ObjectOutputStream oos;
			oos = new ObjectOutputStream(bos);

			oos.writeObject(objSource);
			oos.flush();
			// Closing the object stream before toByteArray flushes its buffered data, so the byte
			// array holds the complete object.
			oos.close();
			bos.close();
			byte[] byteData = bos.toByteArray();

			ByteArrayInputStream bais = new ByteArrayInputStream(byteData);

			try {
				objDest = new ObjectInputStream(bais).readObject();
			} catch (ClassNotFoundException e) {

				e.printStackTrace();
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		return objDest;
	}

	public static void buttonMouseEntered(Node node, double yScale, double xScale,

			double contrast, double hue, double brightness, double saturation) {
		// The node must be an ImageView, or the cast throws ClassCastException. Any existing
		// effect is replaced; buttonMouseExited undoes the scale and the effect.
		ImageView iv = (ImageView) node;
		iv.setScaleY(yScale);
		iv.setScaleX(xScale);
		ColorAdjust colorAdjust = new ColorAdjust();
		colorAdjust.setContrast(contrast);
		colorAdjust.setHue(hue);
		colorAdjust.setBrightness(brightness);
		colorAdjust.setSaturation(saturation);
		iv.setEffect(colorAdjust);
	}

	public static void buttonMouseExited(Node node) {
		ImageView iv = (ImageView) node;
		iv.setScaleX(1);
		iv.setScaleY(1);
		iv.setEffect(null);
	}

	public static Image textToImage(Color backgroundColor, int windowWidth, int windowHeight, String text,
			int fontSize) {

		Label label = new Label(text);
		// Min, max and pref all equal the image size, and the Group does not resize its child, so
		// the label exactly fills the snapshot.
		label.setMinSize(windowWidth, windowHeight);
		label.setMaxSize(windowWidth, windowHeight);
		label.setPrefSize(windowWidth, windowHeight);
		label.setBackground(new Background(new BackgroundFill(backgroundColor, null, null)));
		label.setFont(new Font(fontSize));
		label.setWrapText(true);

		Scene scene = new Scene(new Group(label));
		WritableImage img = new WritableImage(windowWidth, windowHeight);
		// The scene is never shown; snapshot lays it out and renders it into img, and JavaFX
		// requires this call on the FX application thread.
		scene.snapshot(img);
		return img;

	}

	/**
	 * Renders the extension text above the main text into an image.
	 * 
	 * @param backgroundColor this is the background color of the image
	 * @param windowWidth           this is the width of the picture
	 */
	public static Image textToImage(Color backgroundColor, int windowWidth, int windowHeight,
																	String text, int fontSize, String ext, int fontSizeExt) {

		Label labelExt = new Label(ext);
		labelExt.setMaxSize(windowWidth, windowHeight);
		labelExt.setBackground(new Background(new BackgroundFill(backgroundColor, null, null)));
		labelExt.setFont(new Font(fontSizeExt));
		labelExt.setWrapText(true);

		// The VBox stacks the ext label above the main text. Each label is only capped at the
		// window size, so together they can exceed the image and be cut off.
		VBox vb = new VBox();
		vb.getChildren().add(labelExt);

		Label labelText = new Label(text);
		labelText.setMaxSize(windowWidth, windowHeight);
		labelText.setBackground(new Background(new BackgroundFill(backgroundColor, null, null)));
		labelText.setFont(new Font(fontSize));
		labelText.setWrapText(true);

		vb.getChildren().add(labelText);

		Scene scene = new Scene(vb);
		WritableImage img = new WritableImage(windowWidth, windowHeight);
		scene.snapshot(img);
		return img;

	}

	public static Image GetSCIconAsImage(String imagePath) {
		// The path is concatenated directly, so imagePath must end with a separator. An unreadable
		// file, or one ImageIO has no reader for, gives null.
		File iconImageFile = new File(imagePath + "scicon.jpg");
		BufferedImage bi = null;
		try {
			bi = ImageIO.read(iconImageFile);
		} catch (IOException e) {
			// Do Nothing
		}

		if (bi == null) {
			return null;
		}
		Image image = SwingFXUtils.toFXImage(bi, null);
		return image;
	}

	public static void BorderToNode(Node node, Color color, int depth) {

		DropShadow borderGlow = new DropShadow();

		// Zero offsets spread the shadow evenly on all sides, so it looks like a 10-pixel glow
		// border; it replaces any effect already on the node.
		borderGlow.setOffsetY(0.0);
		borderGlow.setOffsetX(0.0);
		borderGlow.setColor(color);
		borderGlow.setWidth(10);
		borderGlow.setHeight(10);
		node.setEffect(borderGlow);
	}

	public static String replaceSpecialChars(String text) {
		text = text.replaceAll("\u00e4", "ae");
		text = text.replaceAll("\u00f6", "oe");
		text = text.replaceAll("\u00fc", "ue");
		text = text.replaceAll("\u00df", "ss");
		// Without the UNICODE flag, \w covers only ASCII letters, digits and underscore, so the
		// remaining characters are removed. Uppercase umlauts are not mapped first, so "Größe 1"
		// becomes "Groesse1" but "Äpfel" becomes "pfel".
		text = text.replaceAll("[^\\w\\_]", "");

		return text;
	}

	/*
	 * Creates a random integer value in the given range
	 */
	public static String getRandomInteger(int valuesVon, int valuesBis) {
		// nextInt gives 0 to (bis - von - 1), and the +1 shifts the result to von+1 through bis.
		// With (1, 6) the results are 2 to 6. valuesBis must exceed valuesVon, or nextInt throws
		// IllegalArgumentException.
		int randomValue = valuesVon + (new Random().nextInt(valuesBis - valuesVon)) + 1;
		return String.valueOf(randomValue);
	}

	/*
	 * Returns "1" or "0" at random
	 */
	public static String getRandomBoolean() {
		boolean randomValue = (new Random()).nextBoolean();
		String booleanAsString = "";

		booleanAsString = "0";

		if (randomValue) {
			booleanAsString = "1";
		}

		return booleanAsString;
	}

	/*
	 * Returns a random decimal value based on digits before and after comma
	 */
	public static String getRandomDecimal(int digitsBeforeComma, int digitsAfterComma) {

		String digitsAfterCommaAsString = "";
		String digitsBeforeCommaAsString = "";

		for (int i = 0; i < digitsAfterComma; i++) {
			digitsAfterCommaAsString += "9";
		}
		// A string of n nines is the largest n-digit value, so two digits give 99 and nextInt(100)
		// yields 0 to 99. Zero digits give the range 0, and more than nine digits overflow int and
		// throw NumberFormatException.
		int digitsAfterCommaRange = Integer
				.parseInt(digitsAfterCommaAsString.length() == 0 ? "0" : digitsAfterCommaAsString);

		for (int i = 0; i < digitsBeforeComma; i++) {
			digitsBeforeCommaAsString += "9";
		}
		int digitsBeforeCommaRange = Integer
				.parseInt(digitsBeforeCommaAsString.length() == 0 ? "0" : digitsBeforeCommaAsString);

		// The fractional part is not zero-padded: two digits can yield "42.5" for a drawn 5, and
		// zero digits give "x.0".
		String randomDecimalValues = String.valueOf(new Random().nextInt(digitsBeforeCommaRange + 1)) + "."
				+ String.valueOf(new Random().nextInt(digitsAfterCommaRange + 1));

		return randomDecimalValues;
	}

	/*
	 * Returns a random lowercase text of the given length
	 */
	public static String getRandomTextGivenLength(int textLength) {
		String alphabet = "abcdefghijklmnopqrstuvwxyz";

		String randomText = "";

		ArrayList<Character> charactersAsList = new ArrayList<Character>();
		// Each character is drawn independently and uniformly from a to z; a length of zero or
		// less gives an empty string.
		for (int j = 0; j < textLength; j++) {
			charactersAsList.add(alphabet.charAt(new Random().nextInt(alphabet.length())));
		}

		for (int k = 0; k < charactersAsList.size(); k++) {
			randomText += charactersAsList.get(k);
		}

		return randomText;
	}	
	
	/*
	 * Returns a random date between the given boundaries (LocalDate)
	 */
	public static String getRandomDate(LocalDate from, LocalDate till) {
		Random random = new Random();

		int minDay = (int) LocalDate.of(from.getYear(), from.getMonth(), from.getDayOfMonth()).toEpochDay();
		int maxDay = (int) LocalDate.of(till.getYear(), till.getMonth(), till.getDayOfMonth()).toEpochDay();
		// from is inclusive and till exclusive; till must be after from, or nextInt throws
		// IllegalArgumentException.
		long randomDay = minDay + random.nextInt(maxDay - minDay);

		LocalDate randomDate = LocalDate.ofEpochDay(randomDay);

		String datesAsString = "";

		// Month and day are not zero-padded, so March 5 2020 becomes "2020-3-5".
		datesAsString = randomDate.getYear() + "-" + randomDate.getMonthValue() + "-" + randomDate.getDayOfMonth();

		return datesAsString;
	}

	/*
	 * Reads all lines of the given random data source into the cache
	 */
	public static void readRandomData(String which, String keyExtern) {
		ArrayList<String> randomDataAsList = randomData.get(which);
		BufferedReader fr = null;
		try {
			// Extern sources are ready-made readers keyed by keyExtern; other sources are streams
			// in C2.randomDataFiles keyed by which. The key must exist in the matching map.
			if (which.equals("Extern"))
				fr = C2.randomDataFilesExtern.get(keyExtern);
			else {
			fr = new BufferedReader(new InputStreamReader(C2.randomDataFiles.get(which)));
			}
			
			randomDataAsList = new ArrayList<String>();
			String next = fr.readLine();
			while (next != null) {
				randomDataAsList.add(next);
				next = fr.readLine();
			}
			fr.close();
			// The cache key mirrors the lookup in getRandomData: keyExtern for Extern, which
			// otherwise.
			if (which.equals("Extern"))
				randomData.put(keyExtern, randomDataAsList);
			else
				randomData.put(which, randomDataAsList);
			
		} catch (IOException e) {
			e.printStackTrace();
			// I/O failures are rethrown unchecked, so getRandomData callers need no throws clause.
			throw new UncheckedIOException(e);
		} finally {
			if (fr != null) {
				try {
					fr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/*
	 * Returns a random entry of the given random data source, loading it first if needed
	 */
	public static String getRandomData(String which, String keyExtern) {
		ArrayList<String> randomDataAsList = null;
		if (which.equals("Extern"))
			randomDataAsList = randomData.get(keyExtern);
		else
			randomDataAsList = randomData.get(which);

		// Loads lazily on the first request for a source; later calls reuse the cached lines.
		if (randomDataAsList == null) {
			readRandomData(which, keyExtern);
		}
		if (which.equals("Extern"))
			randomDataAsList = randomData.get(keyExtern);
		else
			randomDataAsList = randomData.get(which);
		// An empty source makes nextInt(0) throw IllegalArgumentException.
		return randomDataAsList.get(new Random().nextInt(randomDataAsList.size()));
	}
}
