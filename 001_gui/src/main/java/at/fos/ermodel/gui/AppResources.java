/*
 * Holds application-wide look-and-feel values and assets as static fields: colors, a bold font,
 * dark backgrounds, three error panes, ER diagram images, tree icons and decompressed word lists
 * for random data. The constructor fills the image fields and the word-list map and styles the
 * error panes, so those image fields stay null and the map stays empty until an instance has been
 * created. Word lists are gunzipped from the classpath into memory and stored as byte streams
 * keyed by display names such as "Random Color". measureTextWidth sizes text with boldFont so
 * callers can fit labels.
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
import javafx.scene.image.Image;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;

public class AppResources {
    public final static Color redColor = Color.RED;
    public final static Color blueColor = Color.BLUE;
    public final static Color mediumGrayColor = Color.rgb(179, 179, 179);
    public final static Color lightGrayColor = Color.rgb(236, 234, 241);
    public final static Color greyColor = Color.GREY;
    /**
     * Not final, and both measureTextWidth and getFontSize read it at call time, so replacing it
     * changes both results; the null family falls back to the default font family at size 12.
     */
    public static Font boldFont = Font.font(null, FontWeight.BOLD, 12);

    public static Color darkBackgroundColor = Color.rgb(27, 27, 30);
    public static Color darkPanelColor = Color.rgb(48, 48, 52);
    public static Color lightTextColor = Color.rgb(236, 234, 241);

    public static Background darkBackground = new Background(new BackgroundFill(darkBackgroundColor, CornerRadii.EMPTY, Insets.EMPTY));
    public static Background panelBackground = new Background(new BackgroundFill(darkPanelColor, CornerRadii.EMPTY, Insets.EMPTY));

    public static StackPane errorPaneOne = new StackPane();
    public static StackPane errorPaneTwo = new StackPane();
    public static StackPane errorPaneThree = new StackPane();

    public static Color errorColor = Color.RED;
    public static Color successColor = Color.rgb(0, 255, 0);

    public static Color aquaHighlight = Color.AQUA;
    public static Color aquaSelection = Color.AQUA;
    public static Color violetHighlight = Color.BLUEVIOLET;
    public static Color violetSelection = Color.BLUEVIOLET;

    public static Color aquaAccent = Color.AQUA;
    public static Color greenYellowAccent = Color.GREENYELLOW;
    public static Color chartreuseAccent = Color.CHARTREUSE;
    public static Color paleGreenAccent = Color.PALEGREEN;

    public static Image logoImage;
    public static int entityBoxWidth = 55;
    public static int entityBoxHeight = 32;

    public static Image treeCloseIcon;
    public static Image treeOpenIcon;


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
     * Maps each display name to an in-memory InputStream of one word list, or to null when
     * decompression hit an IOException. A stream is exhausted after one read unless the reader
     * resets it.
     */
    public static HashMap randomDataResources = new HashMap();
    public static HashMap randomDataCache = new HashMap<>();

    public AppResources() {
        // The style class list keeps duplicates, so every further constructor call appends this
        // class name again.
        errorPaneOne.getStyleClass().add("alert.error.dialog-pane");
        errorPaneThree.getStyleClass().add("alert.error.dialog-pane");
        errorPaneTwo.getStyleClass().add("alert.error.dialog-pane");

        //load random generator data
        randomDataResources.put("Random Color", loadCompressedData("colors"));
        // Keys are all distinct, so no put overwrites another; each list lives at a path built
        // from the short name passed here.
        randomDataResources.put("Random Company", loadCompressedData("companies"));
        randomDataResources.put("Random Country", loadCompressedData("countries"));
        randomDataResources.put("Random Departmentname", loadCompressedData("departmentnames"));
        randomDataResources.put("Random Firstname", loadCompressedData("firstnames"));
        randomDataResources.put("Random Jobname", loadCompressedData("jobnames"));
        randomDataResources.put("Random Language", loadCompressedData("languages"));
        randomDataResources.put("Random Lastname", loadCompressedData("lastnames"));
        randomDataResources.put("Random Mediacategory", loadCompressedData("mediacategories"));
        randomDataResources.put("Random Mediapublisher", loadCompressedData("mediapublishers"));
        randomDataResources.put("Random Mediatitle", loadCompressedData("mediatitles"));
        randomDataResources.put("Random Mediatype", loadCompressedData("mediatypes"));
        randomDataResources.put("Random Place", loadCompressedData("places"));
        randomDataResources.put("Random Profession", loadCompressedData("professions"));
        randomDataResources.put("Random Rentalequipment", loadCompressedData("rentalequipment"));
        randomDataResources.put("Random Street", loadCompressedData("streets"));

        //load ER images
        logoImage = loadApplicationImage("erdlogo");

        // A missing PNG fails in requireNonNull with a NullPointerException that escapes the
        // constructor, leaving this and all later image fields null.
        attrConnAttrImage = loadApplicationImage("attr_conn_attr");
        attrConnEsImage = loadApplicationImage("attr_conn_es");
        attrConnRsImage = loadApplicationImage("attr_conn_rs");
        attrDerivedMultiValueImage = loadApplicationImage("attr_derived_multi_value");
        attrDerivedOneValueImage = loadApplicationImage("attr_derived_one_value");
        attrKeyValueImage = loadApplicationImage("attr_key_value");
        attrMultiValueImage = loadApplicationImage("attr_multi_value");
        attrOneValueImage = loadApplicationImage("attr_one_value");
        attrWeakKeyValueImage = loadApplicationImage("attr_weak_key_value");
        esAssociativeImage = loadApplicationImage("es_associative");
        esWeakImage = loadApplicationImage("es_weak");
        esImage = loadApplicationImage("es");
        rsConnEsImage = loadApplicationImage("rs_conn_es");
        rsIdConnEsWeakImage = loadApplicationImage("rs_id_conn_es_weak");
        rsIdConnEsImage = loadApplicationImage("rs_id_conn_es");
        rsIdImage = loadApplicationImage("rs_id");
        rsIsaConnGeneralEsImage = loadApplicationImage("rs_isa_conn_general_es");
        rsIsaConnSpecialEsImage = loadApplicationImage("rs_isa_conn_special_es");
        rsIsaImage = loadApplicationImage("rs_isa");
        rsImage = loadApplicationImage("rs");
        textImage = loadApplicationImage("text");
        textWithoutBorderImage = loadApplicationImage("text_without_border");

        //load tree icons
        treeOpenIcon = loadApplicationImage("tree_open");
        treeCloseIcon = loadApplicationImage("tree_close");
    }

    private static InputStream loadCompressedData(String name) {
        // For "colors" this gives "/compressed_data/colors.txt.gz", resolved from the classpath
        // root because of the leading slash.
        String path = "/compressed_data/" + name + ".txt.gz";
        try {
            // requireNonNull turns a missing resource into a NullPointerException; that is not an
            // IOException, so it is not caught below and propagates to the constructor. A damaged
            // gzip header throws an IOException instead and ends in the null return.
            GZIPInputStream gzipInputStream = new GZIPInputStream(Objects.requireNonNull(AppResources.class.getResourceAsStream(path)));

            StringBuilder output = new StringBuilder();
            // The lists are UTF-8 text, so names with umlauts or accents keep their characters.
            output.append(new String(gzipInputStream.readAllBytes(), StandardCharsets.UTF_8));
            //close resources
            gzipInputStream.close();
            // Prints the complete decompressed list to standard output on every load.
            System.out.println("File Successfully decompressed");
            System.out.println(output);
            InputStream targetStream;
            // Encoded again as UTF-8, as GuiUtil reads it.
            targetStream = new ByteArrayInputStream(output.toString().getBytes(StandardCharsets.UTF_8));
            return targetStream;
        } catch (IOException e) {
            // After the trace, control falls through to return null, and that null becomes the map
            // value for this key.
            e.printStackTrace();
        }
        return null;
    }

    private static Image loadApplicationImage(String imgName) {
        // The Image is built from the stream, so "es" resolves to "/applicationimages/es.png" on
        // the classpath; a missing file fails fast with a NullPointerException rather than
        // yielding an empty image.
        return new Image(
                Objects.requireNonNull(AppResources.class.getResourceAsStream(
                        "/applicationimages/" + imgName + ".png"
                ))
        );
    }

    public static double measureTextWidth(String text, double wrappingWidth) {
        // A fresh Text node not attached to any scene, used only to compute bounds with boldFont.
        Text helper = new Text();
        helper.setFont(AppResources.boldFont);

        helper.setText(text);
        // Note that the wrapping width needs to be set to zero before
        // getting the text's real preferred width.
        helper.setWrappingWidth(0);
        helper.setLineSpacing(0);
        // Measures the unwrapped single-line width, caps it at 2000 and rounds up, then wraps at
        // that width; for example a width of 153.2 gives a wrap width of 154, and a 2500-pixel
        // line is wrapped at 2000 so it breaks onto further lines.
        helper.setWrappingWidth(Math.ceil(Math.min(helper.prefWidth(-1), 2000)));
        // Rounded up to a whole pixel so callers sizing shapes to this value do not clip the last
        // glyph.
        return  Math.ceil(helper.getLayoutBounds().getWidth());
    }

    public static double getFontSize(){
        // Yields 12 unless boldFont has been replaced with a font of another size.
        return boldFont.getSize();
    }
}
