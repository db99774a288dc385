/*
 * Holds the app-wide colors, fonts, backgrounds, icons and random-data word lists as public static
 * fields. Colors, the font and the backgrounds are ready at class load, but the images and word
 * lists stay null until a Resources object is constructed and reads them from the classpath. Each
 * further construction reloads all of them and adds the error style class to the panes again.
 * measureTextWidth and getFontSize size text with the shared bold font.
 */
package at.fos.ermodel.gui;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Objects;
import java.util.zip.GZIPInputStream;

import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.image.Image;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;

/**
 * Class with app colors and images.
 */
public class Resources {

    public static final Color redColor = Color.RED;
    public static final Color blueColor = Color.BLUE;
    public static final Color lightGrayColor = Color.rgb(179, 179, 179);
    public static final Color paleColor = Color.rgb(236,234,241);
    public static final Color greyColor = Color.GREY;

    /**
     * A null family selects the default font family, here at bold weight and size 12. getFontSize
     * and measureTextWidth read this field on every call, so replacing it changes both.
     */
    public static Font boldFont = Font.font(null, FontWeight.BOLD, 12);
    public static Color darkColor = Color.rgb(27,27,30);
    public static Color panelColor = Color.rgb(48,48,52);
    /**
     * This has the same value as paleColor, and shapes fill their label text with it.
     */
    public static Color textColor = Color.rgb(236,234,241);
    /**
     * Both backgrounds capture darkColor and panelColor at class load, so later reassigning those
     * color fields does not change them.
     */
    public static Background darkBackground = new Background(new BackgroundFill(Resources.darkColor, CornerRadii.EMPTY, Insets.EMPTY));
    public static Background panelBackground = new Background(new BackgroundFill(Resources.panelColor, CornerRadii.EMPTY, Insets.EMPTY));

    // Standard Error Dialog Panes
    public static StackPane errorPaneA = new StackPane();
    public static StackPane errorPaneB = new StackPane();
    public static StackPane errorPaneC = new StackPane();

    // App Colors
    public static Color selectedColor = Color.RED;
    public static Color greenColor = Color.rgb(0,255,0);
    public static Color aquaColor = Color.AQUA;
    public static Color aquaColorB = Color.AQUA;
    public static Color violetColor =  Color.BLUEVIOLET;
    public static Color violetColorB = Color.BLUEVIOLET;
    public static Color aquaColorC = Color.AQUA;
    /**
     * AttributeShape returns greenYellowColor from getColor and selectedColor from
     * getDefaultColor, and WeakEntityShape returns greenColor from getColor.
     */
    public static Color greenYellowColor = Color.GREENYELLOW;
    public static Color chartreuseColor = Color.CHARTREUSE;
    public static Color paleGreenColor = Color.PALEGREEN;

    public static Image erdLogoImage;
    public static int sidebarWidth = 55;
    public static int defaultHeight = 32;

    // Defining Images
    public static Image treeCloseImage;
    public static Image treeOpenImage;
    public static Image attrConnAttrImage;
    public static Image attrConnEsImage;
    public static Image attrConnRsImage;
    public static Image attrDerivedMultiValueImage;
    public static Image attrDerivedOneValueImage;
    public static Image attrKeyValueImage;
    public static Image attrMultiValueImage;
    public static Image attrOneValueImage;
    public static Image attrWeakKeyValueImage;
    public static Image esAssociativeImage;
    public static Image esWeakImage;
    public static Image esImage;
    public static Image rsConnEsImage;
    public static Image rsIdConnEsWeakImage;
    public static Image rsIdConnEsImage;
    public static Image rsIdImage;
    public static Image rsIsaConnGeneralEsImage;
    public static Image rsIsaConnSpecialEsImage;
    public static Image rsIsaImage;
    public static Image rsImage;
    public static Image textImage;
    public static Image textWithoutBorderImage;


    /**
     * The values are ByteArrayInputStreams, or null where decompression failed. Each stream has
     * one read position, so a reader that consumes it leaves it at the end for the next caller
     * unless it calls reset.
     */
    public static HashMap randomDataMap = new HashMap<String, InputStream>(); // Loaded random-data files
    public static HashMap resourceCache = new HashMap<String, InputStream>();

    public Resources() {

        ((Node)errorPaneA).getStyleClass().add("alert.error.dialog-pane");
        ((Node)errorPaneC).getStyleClass().add("alert.error.dialog-pane");
        ((Node)errorPaneB).getStyleClass().add("alert.error.dialog-pane");

        // Load compressed Random data from data source files
        randomDataMap.put("Random Color", loadCompressedData("colors"));
        // Keys are the data-generation names and the values are the decoded lists. A missing
        // resource file throws NullPointerException out of this constructor and stops the
        // remaining loads.
        randomDataMap.put("Random Company", loadCompressedData("companies"));
        randomDataMap.put("Random Country", loadCompressedData("countries"));
        randomDataMap.put("Random Departmentname", loadCompressedData("departmentnames"));
        randomDataMap.put("Random Firstname", loadCompressedData("firstnames"));
        randomDataMap.put("Random Jobname", loadCompressedData("jobnames"));
        randomDataMap.put("Random Language", loadCompressedData("languages"));
        randomDataMap.put("Random Lastname", loadCompressedData("lastnames"));
        randomDataMap.put("Random Mediacategory", loadCompressedData("mediacategories"));
        randomDataMap.put("Random Mediapublisher", loadCompressedData("mediapublishers"));
        randomDataMap.put("Random Mediatitle", loadCompressedData("mediatitles"));
        randomDataMap.put("Random Mediatype", loadCompressedData("mediatypes"));
        randomDataMap.put("Random Place", loadCompressedData("places"));
        randomDataMap.put("Random Profession", loadCompressedData("professions"));
        randomDataMap.put("Random Rentalequipment", loadCompressedData("rentalequipment"));
        randomDataMap.put("Random Street", loadCompressedData("streets"));

        // Load application images
        erdLogoImage = loadImage("erdlogo");
        // Each image comes from /applicationimages/<name>.png. A missing file throws
        // NullPointerException and skips every later assignment.
        attrConnAttrImage = loadImage("attr_conn_attr");
        attrConnEsImage = loadImage("attr_conn_es");
        attrConnRsImage = loadImage("attr_conn_rs");
        attrDerivedMultiValueImage = loadImage("attr_derived_multi_value");
        attrDerivedOneValueImage = loadImage("attr_derived_one_value");
        attrKeyValueImage = loadImage("attr_key_value");
        attrMultiValueImage = loadImage("attr_multi_value");
        attrOneValueImage = loadImage("attr_one_value");
        attrWeakKeyValueImage = loadImage("attr_weak_key_value");
        esAssociativeImage = loadImage("es_associative");
        esWeakImage = loadImage("es_weak");
        esImage = loadImage("es");
        rsConnEsImage = loadImage("rs_conn_es");
        rsIdConnEsWeakImage = loadImage("rs_id_conn_es_weak");
        rsIdConnEsImage = loadImage("rs_id_conn_es");
        rsIdImage = loadImage("rs_id");
        rsIsaConnGeneralEsImage = loadImage("rs_isa_conn_general_es");
        rsIsaConnSpecialEsImage = loadImage("rs_isa_conn_special_es");
        rsIsaImage = loadImage("rs_isa");
        rsImage = loadImage("rs");
        textImage = loadImage("text");
        textWithoutBorderImage = loadImage("text_without_border");
        treeOpenImage = loadImage("tree_open");
        treeCloseImage = loadImage("tree_close");

    }

    /**
     * Loads the given resource as a .gz file and returns the decompressed inputstream
     */
    private static InputStream loadCompressedData(String resourceName)  {

        // For example, "colors" becomes /compressed_data/colors.txt.gz; the leading slash makes
        // the path resolve from the classpath root.
        String path = "/compressed_data/" + resourceName + ".txt.gz";

        StringBuilder outStr = new StringBuilder();

        // requireNonNull turns a missing resource into a NullPointerException, which the
        // IOException handler below does not catch, so it reaches the caller. Both streams are
        // closed when the block exits.
        try (InputStream resourceStream = Objects.requireNonNull(Resources.class.getResourceAsStream(path));
             InputStream inputStream = new GZIPInputStream(resourceStream)) {
            // The lists are UTF-8 text, so names with umlauts or accents keep their characters.
            outStr.append(new String(inputStream.readAllBytes(), StandardCharsets.UTF_8));
            inputStream.close();
            // The whole decompressed list is written to standard output on every load.
            System.out.println("File Successfully decompressed");
            System.out.println(outStr);


        } catch(IOException ex) {
            // A read or gzip format error prints the stack trace and returns null, which the
            // constructor stores in the map.
            ex.printStackTrace();
            return null;
        }

        // The text is encoded again as UTF-8 into a fresh stream.
        return new ByteArrayInputStream(outStr.toString().getBytes(StandardCharsets.UTF_8));

    }

    /**
     * Loads images uncompressed from .png files. "name" is resource file name without the extension
     * @return Image
     */
    private static Image loadImage(String name) {
        String path = "/applicationimages/" + name + ".png";
        // Image loads the stream synchronously; requireNonNull fails at once if the file is
        // missing.
        return new Image(Objects.requireNonNull(Resources.class.getResourceAsStream(path)));
    }

    /**
     * Returns the pixel width of the text in boldFont, rounded up. The preferred width is capped
     * at 2000 and rounded up to become the wrapping width, so longer text wraps instead of growing
     * wider; for example, a preferred width of 83.4 gives a wrapping width of 84.
     */
    public static double measureTextWidth(final String text, double minimum) {
        final Text t = new Text();
        t.setFont(boldFont);
        t.setText(text);
        // Wrapping is switched off first, so prefWidth(-1) measures the text as a single line.
        t.setWrappingWidth(0);
        t.setLineSpacing(0);
        t.setWrappingWidth(Math.ceil(Math.min(t.prefWidth(-1), 2000)));

        return Math.ceil(t.getLayoutBounds().getWidth());
    }

    public static double getFontSize() {
        // This is 12 unless boldFont has been replaced.
        return boldFont.getSize();
    }

}
