/*
 * Shared static helpers for the editor: deep copies of graphic elements by serialization, effects
 * for images and controls, identifier cleanup, and random test values. The random helpers create
 * fresh Random instances on each call. randomWord and loadWordList share the static cache:
 * randomWord loads a word list on first use and then picks from the cached lines. Word lists come
 * from Resources.randomDataMap keyed by a randomTypes label or, for the label Extern, from
 * Resources.resourceCache keyed by a path.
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

public final class GuiUtils {
    /**
     * Maps a word-list key to the ArrayList of its lines, the key being the path for Extern lists
     * and the randomTypes label otherwise. loadWordList adds entries and nothing here removes
     * them.
     */
    public static HashMap cache = new HashMap();
    /**
     * The label Extern is the value loadWordList and randomWord test for, to read a list from
     * Resources.resourceCache by path instead of Resources.randomDataMap by label.
     */
    public static String[] randomTypes = new String[] { "No", "Extern", "Random Integer", "Random Decimal", "Random Text",
            "Random Date", "Random Boolean", "Random Color", "Random Company", "Random Country", "Random Departmentname",
            "Random Firstname", "Random Jobname", "Random Language", "Random Lastname", "Random Mediacategory",
            "Random Mediapublisher", "Random Mediatitle", "Random Mediatype", "Random Place", "Random Profession",
            "Random Rentalequipment", "Random Street" };

    public GuiUtils() {
    }

    /**
     * Deep-copies the element by writing it to a byte array with Java serialization and reading it
     * back, so the copy is rebuilt from bytes. Everything reachable from the element must be
     * Serializable. Any IOException or ClassNotFoundException is printed, and null is returned.
     */
    public static Object cloneFigure(final GraphicElement element) {
        Object result = null;
        try {
            final ByteArrayOutputStream bos = new ByteArrayOutputStream();
            final ObjectOutputStream out = new ObjectOutputStream(bos);

            out.writeObject(element);
            out.flush();
            out.close();
            bos.close();

            // Get the bytes of the serialized object
            final byte[] buf = bos.toByteArray();

            // Deserialize from a byte array
            final ByteArrayInputStream bis = new ByteArrayInputStream(buf);
            try {
                final ObjectInputStream in = new ObjectInputStream(bis);
                result = in.readObject();
            } catch (final ClassNotFoundException e) {
                e.printStackTrace();
            }
        } catch (final IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    public static void applyColorAdjust(final Node view, final double sX, final double sY, final double contrast,
            final double hue, final double brightness, final double sat) {
        // The node must be an ImageView, otherwise this cast throws ClassCastException.
        final ImageView image = (ImageView) view;

        image.setScaleX(sX);
        image.setScaleY(sY);
        // brightness and saturation are fixed; the passed values are not used
        final ColorAdjust colorAdjust = new ColorAdjust();
        colorAdjust.setContrast(contrast);
        colorAdjust.setHue(hue);
        colorAdjust.setBrightness(0.4);
        colorAdjust.setSaturation(-0.2);
        image.setEffect(colorAdjust);
    }

    /**
     * Undoes applyColorAdjust by setting the scale back to 1 and removing the effect.
     */
    public static void clearColorAdjust(final Node view) {
        final ImageView image = (ImageView) view;

        image.setScaleX(1);
        image.setScaleY(1);
        image.setEffect(null);
    }

    /**
     * Zero offsets centre the 10 by 10 shadow under the control, so it shows as a glow of the
     * given color on all sides.
     */
    public static void applyShadow(final Control view, final Color color) {
        final DropShadow ds = new DropShadow();
        ds.setOffsetY(0);
        ds.setOffsetX(0);
        ds.setColor(color);
        ds.setWidth(10);
        ds.setHeight(10);
        view.setEffect(ds);
    }

    /**
     * The four replacements turn single characters into two ASCII letters so they survive the last
     * step. That step removes every character outside A-Z, a-z, digits and underscore, so 'Order
     * Item-2' becomes 'OrderItem2'.
     */
    public static String sanitizeIdentifier(String name) {
        name = name.replaceAll("\u00e4", "ae");
        name = name.replaceAll("\u00f6", "oe");
        name = name.replaceAll("\u00fc", "ue");
        name = name.replaceAll("\u00df", "ss");

        return name.replaceAll("[^\\w\\_]", "");
    }

    private static String randomInRange(final double Min, final double Max) {
        // nextDouble(bound) throws IllegalArgumentException unless Max is greater than Min. The
        // whole number drawn lies in Min+1 .. Max, e.g. 0 and 99 give 1 .. 99.
        return String.valueOf((long) Math.floor(Min + new Random().nextDouble(Max - Min) + 1));
    }

    public static String randomNumber(final int Min, final int Max) {
        return randomInRange(Min, Max);
    }

    /**
     * Returns "0" or "1" with equal chance.
     */
    public static String randomUnit() {
        return String.valueOf(new Random().nextInt(2));
    }

    /**
     * Joins two random whole numbers with a dot. The integer part lies in 1 .. 10^left - 1 and the
     * fraction part in 1 .. 10^right - 1, printed without leading zeros, so left 2 and right 3 can
     * give 57.8 or 99.412. Each argument must be at least 1, because 0 makes randomInRange call
     * nextDouble with bound 0.
     */
    public static String randomDecimal(final int left, final int right) {
        return randomInRange(0, Math.pow(10, left) - 1) + "." + randomInRange(0, Math.pow(10, right) - 1);
    }

    /**
     * Appends length letters drawn from a to z, each from a new Random; a length of 0 or less
     * appends nothing.
     */
    public static String randomText(final int length) {
        final String chars = "abcdefghijklmnopqrstuvwxyz";
        final StringBuilder result = new StringBuilder();
        for (int i = 0; i < length; i++) {
            result.append(chars.charAt(new Random().nextInt(chars.length())));
        }
        return result.toString();
    }

    /**
     * Draws an epoch day from minimumDate inclusive to maximumDate exclusive and formats it as
     * year-month-day without zero padding. For example, 2020-01-01 to 2020-01-11 can give 2020-1-7
     * but never 2020-1-11. maximumDate must be later than minimumDate, because nextInt throws
     * IllegalArgumentException for a bound of 0 or less.
     */
    public static String randomDate(final LocalDate minimumDate, final LocalDate maximumDate) {
        final Random random = new Random();
        final LocalDate minimum = LocalDate.of(minimumDate.getYear(), minimumDate.getMonth(), minimumDate.getDayOfMonth());
        final LocalDate maximum = LocalDate.of(maximumDate.getYear(), maximumDate.getMonth(), maximumDate.getDayOfMonth());
        final int minDay = (int) minimum.toEpochDay();
        final int maxDay = (int) maximum.toEpochDay();
        final long randomDay = minDay + random.nextInt(maxDay - minDay);
        final LocalDate randomDate = LocalDate.ofEpochDay(randomDay);
        return randomDate.getYear() + "-" + randomDate.getMonthValue() + "-" + randomDate.getDayOfMonth();
    }

    /**
     * Reads every line of the selected list into a new ArrayList and stores it in cache under the
     * key randomWord looks up. For Extern, the resourceCache entry must be a BufferedReader;
     * otherwise the InputStream is decoded as UTF-8. An IOException is printed and leaves cache
     * without the entry.
     */
    public static void loadWordList(final String comboPath, final String path) {
        try {
            BufferedReader r = null;
            if (comboPath.equals("Extern")) {
                r = (BufferedReader) Resources.resourceCache.get(path);
            } else {
                r = new BufferedReader(new InputStreamReader((InputStream) Resources.randomDataMap.get(comboPath), StandardCharsets.UTF_8));
            }
            final ArrayList list = new ArrayList();
            String currentLine;

            currentLine = r.readLine();
            while (currentLine != null) {
                list.add(currentLine);
                currentLine = r.readLine();
            }
            // Closing ends the reader after its single pass, so the lines are kept only in cache.
            r.close();
            if (comboPath.equals("Extern")) {
                cache.put(path, list);
            } else {
                cache.put(comboPath, list);
            }
        } catch (final IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns one random line of the list for comboPath, or for path when comboPath is Extern,
     * loading the list into cache on first use.
     */
    public static String randomWord(final String comboPath, final String path) {
        ArrayList list = null;
        if (comboPath.equals("Extern")) {
            list = (ArrayList) cache.get(path);
        } else {
            list = (ArrayList) cache.get(comboPath);
        }
        if (list == null) {
            loadWordList(comboPath, path);
        }
        if (comboPath.equals("Extern")) {
            list = (ArrayList) cache.get(path);
        } else {
            list = (ArrayList) cache.get(comboPath);
        }
        final Random rn = new Random();
        // The list must be non-empty, because nextInt(0) throws IllegalArgumentException.
        final int answer = rn.nextInt(list.size());

        return (String) list.get(answer);
    }
}
