/*
 * Static helpers for the editor: deep copying through serialization, hover effects for images and
 * controls, turning names into ASCII identifiers, and generating random test values. Random list
 * entries come from text sources that are read line by line once and then kept in a shared cache.
 * The cache is keyed by the data type name, or by the topic when the data type is "Extern".
 */
package at.fos.ermodel.gui;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import javafx.scene.Node;
import javafx.scene.control.Control;
import javafx.scene.effect.ColorAdjust;
import javafx.scene.effect.DropShadow;
import javafx.scene.image.ImageView;
import javafx.scene.paint.Color;

public final class GuiUtil {
    /**
     * Maps a data type name, or an external topic, to an ArrayList of the lines read for it.
     * loadList fills it and randomListEntry reads it.
     */
    public static HashMap cache;

    static {
        cache = new HashMap();
        // dataTypeNames is declared further down; assigning it here still works because its
        // declaration has no initializer that would overwrite this value.
        dataTypeNames = new String[]{"No", "Extern", "Random Integer", "Random Decimal", "Random Text", "Random Date", "Random Boolean", "Random Color", "Random Company", "Random Country", "Random Departmentname", "Random Firstname", "Random Jobname", "Random Language", "Random Lastname", "Random Mediacategory", "Random Mediapublisher", "Random Mediatitle", "Random Mediatype", "Random Place", "Random Profession", "Random Rentalequipment", "Random Street"};
    }

    public static String[] dataTypeNames;

    /**
     * Writes the object to a byte array and reads it back, so every object reachable from it must
     * be Serializable. On an IOException or ClassNotFoundException the trace is printed and null
     * is returned.
     */
    public static Object deepCopy(DiagramElement obj) {
        Object o = null;
        try {
            // Write the object out to a byte array
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream out;
            (out = new ObjectOutputStream(bos)).writeObject(obj);
            out.flush();
            out.close();
            bos.close();

            // Make an input stream from the byte array and read
            // a copy of the object back in.
            byte[] byteJavaDataType = bos.toByteArray();
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(byteJavaDataType);
            try {
                ObjectInputStream in = new ObjectInputStream(byteArrayInputStream);
                o = in.readObject();
            } catch (ClassNotFoundException cnfe) {
                cnfe.printStackTrace();
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
        return o;
    }

    public static void applyScaledEffect(Node n, double scaleY, double scaleX, double contrast, double hue, double unused1, double unused2) {
        // The node must be an ImageView, otherwise the cast throws.
        ImageView img = (ImageView) n;
        img.setScaleY(scaleY);
        img.setScaleX(scaleX);

        ColorAdjust colorAdjust = new ColorAdjust();
        colorAdjust.setContrast(contrast);
        colorAdjust.setHue(hue);
        // Brightness and saturation are fixed values; only contrast and hue come from the caller.
        colorAdjust.setBrightness(0.4);
        colorAdjust.setSaturation(-0.2);
        img.setEffect(colorAdjust);
    }

    /**
     * Undoes applyScaledEffect by restoring scale 1 and removing the effect.
     */
    public static void resetEffect(Node n) {
        ImageView img = (ImageView) n;
        img.setScaleX(1.0);
        img.setScaleY(1.0);
        img.setEffect(null);
    }

    public static void applyDropShadow(Control n, Color color) {
        DropShadow dropShadow = new DropShadow();
        // Zero offsets center the 10 by 10 shadow on the control, so it shows as a glow on all
        // sides.
        dropShadow.setOffsetY(0);
        dropShadow.setOffsetX(0);
        dropShadow.setColor(color);
        dropShadow.setWidth(10);
        dropShadow.setHeight(10);
        n.setEffect(dropShadow);
    }

    public static String toAsciiIdentifier(final String nameWithSpaceAndSpecialCharacters) {

        String tableNameStr = nameWithSpaceAndSpecialCharacters;

        // Only lowercase umlauts and ß are spelled out; the last step then drops every character
        // that is not an ASCII letter, digit or underscore. For example, "Straße 1" becomes
        // "Strasse1".
        tableNameStr = tableNameStr.replaceAll("ä", "ae");
        tableNameStr = tableNameStr.replaceAll("ö", "oe");
        tableNameStr = tableNameStr.replaceAll("ü", "ue");
        tableNameStr = tableNameStr.replaceAll("ß", "ss");
        tableNameStr = tableNameStr.replaceAll("[^\\w\\_]", "");
        return tableNameStr;
    }

    private static String randomInRange(double min, double max) {
        double range = max - min;
        double scaled = new Random().nextDouble(range);
        double shifted = scaled + min + 1;
        return String.valueOf(shifted);
    }

    public static String randomIntegerInRange(int min, int max) {
        // Both ends are included: min 1 and max 6 give 1 + nextInt(6), so 1 to 6. max must be at
        // least min, or nextInt throws.
        return String.valueOf(min + new Random().nextInt(max - min + 1));
    }


    public static String randomUnit() {
        int min = 0;
        int max = 1;
        double range = max - min;
        double scaled = new Random().nextDouble(range);
        double shifted = scaled + min + 1;
        return String.valueOf(shifted);
    }


    /**
     * The whole part is drawn with range 10^precision - 1 and the fraction with 10^scale - 1, e.g.
     * precision 2 and scale 1 give 99 and 9. scale 0 gives a fraction of 0.
     */
    public static String randomDecimalWithScale(int precision, int scale) {
        // The fraction is not zero-padded: with precision 2 and scale 2, the whole part is drawn
        // from 0 to 99 and the fraction from 0 to 99, so a drawn fraction of 7 yields text such as
        // 12.7.
        double left = Math.pow(10, precision) - 1;
        double right = Math.pow(10, scale) - 1;
        return randomIntegerInRange(0, (int) left) + "." + randomIntegerInRange(0, (int) right);

    }

    public static String randomText(int textMaxLengh) {
        String chars = "abcdefghijklmnopqrstuvwxyz";
        StringBuilder text = new StringBuilder();
        int i = 0;
        // Always appends exactly textMaxLengh lowercase letters; zero or a negative length gives
        // an empty string.
        while (i < textMaxLengh) {
            text.append(chars.charAt(new Random().nextInt(chars.length())));
            i++;
        }
        return text.toString();
    }


    public static String randomDate(LocalDate start, LocalDate end) {
        Random random = new Random();
        int minDay = (int) LocalDate.of(start.getYear(), start.getMonth(), start.getDayOfMonth()).toEpochDay();
        long maxDay = LocalDate.of(end.getYear(), end.getMonth(), end.getDayOfMonth()).toEpochDay();
        // The day is drawn from start inclusive to end exclusive in epoch days, so equal dates
        // make nextInt(0) throw. Month and day are not zero-padded in the result.
        long randomDay = minDay + random.nextInt((int) maxDay - minDay);
        LocalDate randomLd = LocalDate.ofEpochDay(randomDay);
        return randomLd.getYear() + "-" + randomLd.getMonthValue() + "-" + randomLd.getDayOfMonth();
    }

    public static void loadList(String dataType, String topic) {
        try {
            BufferedReader in;
            // "Extern" reads from a BufferedReader stored in AppResources.randomDataCache under
            // the topic; any other type wraps its resource stream as UTF-8 text.
            if (dataType.equals("Extern"))
                in = (BufferedReader) AppResources.randomDataCache.get(topic);
            else
                in = new BufferedReader(new InputStreamReader((InputStream) AppResources.randomDataResources.get(dataType), StandardCharsets.UTF_8));

            ArrayList list = new ArrayList();
            String line;
            for (line = in.readLine(); line != null; line = in.readLine())
                list.add(line);

            // The reader is closed after a single pass, so the cached list is what later calls use
            // instead of the source.
            in.close();
            if (dataType.equals("Extern"))
                cache.put(topic, list);
            else
                cache.put(dataType, list);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static String randomListEntry(String dataType, String topic) {
        ArrayList list;

        if (dataType.equals("Extern"))
            list = (ArrayList<String>) cache.get(topic);
        else
            list = (ArrayList<String>) cache.get(dataType);

        // loadList stores its result in the cache rather than returning it, so the list is looked
        // up again below.
        if (list == null)
            loadList(dataType, topic);

        if (dataType.equals("Extern"))
            list = (ArrayList<String>) cache.get(topic);
        else
            list = (ArrayList<String>) cache.get(dataType);

        // An empty list makes nextInt(0) throw, and a failed load leaves the list null.
        int randomIndex = new Random().nextInt(list.size());
        return (String) list.get(randomIndex);

    }
}
