package at.fos.ermodel.gui;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import javafx.scene.image.Image;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;

/**
 * Application-wide settings kept in static fields. Constructing an instance loads the persisted
 * values into those fields and loads the bundled resources, so it must run before code reads
 * colors, images or the random-data map. Static fields are never serialized; only PropertiesToSave
 * carries state across runs.
 */
public class ERMSettings implements Serializable {
	/**
	 * Snapshot of the persisted settings. Colors are kept as 0–255 integer channels instead of
	 * Color objects. As a non-static inner class it holds a reference to the enclosing
	 * ERMSettings, which is serialized with it.
	 */
	public class PropertiesToSave implements Serializable {
		private static final long serialVersionUID = 1L;
		
		private int ERMESColor_R;
        private int ERMESColor_G;
        private int ERMESColor_B;
        
        private int ERMRSColor_R;
        private int ERMRSColor_G;
        private int ERMRSColor_B;
        
        private int ERMRSISAColor_R;
        private int ERMRSISAColor_G;
        private int ERMRSISAColor_B;
        
        private int ERMATTRColor_R;
        private int ERMATTRColor_G;
        private int ERMATTRColor_B;

        private boolean darkmode;
        
        private double windowXLoc;
        private double windowYLoc;
        
        private boolean windowMaximized;
		
		private ArrayList<String> currentERModels;
        
		public PropertiesToSave(Color ERMESColor, Color ERMRSColor, Color ERMRSISAColor, Color ERMATTRColor, boolean darkmode, double windowXLoc, double windowYLoc, boolean windowMaximized, ArrayList<String> currentERModels) {
			// Channels are scaled from 0.0–1.0 and truncated, not rounded. A component of 0.5
			// becomes 127, so a stored channel can end one below the nearest value.
			this.ERMESColor_R = (int) (ERMESColor.getRed() * 255);
			this.ERMESColor_G = (int) (ERMESColor.getGreen() * 255);
			this.ERMESColor_B = (int) (ERMESColor.getBlue() * 255);
			
			this.ERMRSColor_R = (int) (ERMRSColor.getRed() * 255);
			this.ERMRSColor_G = (int) (ERMRSColor.getGreen() * 255);
			this.ERMRSColor_B = (int) (ERMRSColor.getBlue() * 255);
			
			this.ERMRSISAColor_R = (int) (ERMRSISAColor.getRed() * 255);
			this.ERMRSISAColor_G = (int) (ERMRSISAColor.getGreen() * 255);
			this.ERMRSISAColor_B = (int) (ERMRSISAColor.getBlue() * 255);
			
			this.ERMATTRColor_R = (int) (ERMATTRColor.getRed() * 255);
			this.ERMATTRColor_G = (int) (ERMATTRColor.getGreen() * 255);
			this.ERMATTRColor_B = (int) (ERMATTRColor.getBlue() * 255);
			
			this.darkmode = darkmode;
			this.windowXLoc = windowXLoc;
			this.windowYLoc = windowYLoc;
			this.windowMaximized = windowMaximized;
			
			// The list is stored by reference, not copied.
			this.currentERModels = currentERModels;
		}
    }
      
	public static double windowXLoc;
	public static double windowYLoc;
	
	public static boolean windowMaximized;
	
    public static ArrayList<String> currentERModels = new ArrayList<>();
    
    public static final transient Color MouseSelectedColor = Color.RED;
    public static final transient Color FocusOnComponentColor = Color.BLUE;
    public static final transient Color ButtonBackgroundColor = Color.web("rgb(179,179,179)");
    
    public static final transient Color ERMDockablePointColor = Color.BLACK;
    public static final transient Color ERMDarkModeDockablePointColor = Color.WHITE;
    
    public static final transient Color ERMTextBorderColor = Color.GREY;

    
    public static transient Color ERMNormalModeButtonPaneBackgroundColor = Color.web("rgb(235,235,235)");
    public static transient Color ERMDarkModeButtonPaneBackgroundColor = Color.web("rgb(59,59,59)");
    /**
     * Starts as the normal-mode value. The NormalMode and DarkMode fields beside it hold the two
     * alternatives.
     */
    public static transient Color ERMButtonPaneBackgroundColor = ERMNormalModeButtonPaneBackgroundColor;

    
    public static transient Color ERMNormalModeTitledPaneBackgroundColor = Color.web("rgb(245,245,245)"); 
    public static transient Color ERMDarkModeTitledPaneBackgroundColor = Color.web("rgb(80,80,80)");
    public static transient Color ERMTitledPaneBackgroundColor = ERMNormalModeTitledPaneBackgroundColor;
    
    /**
     * A null family selects the default font family. computeTextWidth and computeTextHeight both
     * read this field, so changing it changes all text measurement.
     */
    public static transient Font ERMFont = Font.font(null, FontWeight.BOLD, 12);
    
    public static transient Color ERMDarkModeBackgroundColor = Color.web("rgb(50,50,50)");
    public static transient Color ERMNormalModeBackgroundColor = Color.WHITE;
    public static transient Color ERMBackgroundColor = ERMNormalModeBackgroundColor;
    
    public static final transient Color ERMDarkModeTextColor = Color.WHITE;
    public static final transient Color ERMNormalModeTextColor = Color.BLACK;
    public static transient Color ERMTextColor = ERMNormalModeTextColor;
    
    public static transient Color ERMNormalMenuBackgroundColor = Color.LIGHTGREY;
    public static transient Color ERMMenuBackgroundColor = ERMNormalMenuBackgroundColor;
    
    public static transient Color ERMMainGreyColor = Color.LIGHTGRAY;
    public static transient Color ERMSelectedColor = Color.RED;
        
    
    //SET ON LOAD
    public static transient Color ERMESColor = Color.DARKGREEN;
    public static double ERMESwidth = 60;
    public static double ERMESheight = 30;
    
    
    public static transient Color ERMRSColor = Color.BLUE;
    public static double ERMRSwidth_height = 40;
    /**
     * Replaced by ERMRSColor when the properties load.
     */
    public static transient Color ERMRSConnColor = Color.BLUE;
    
    
    public static transient Color ERMRSISAColor = Color.BLUEVIOLET;
    /**
     * Both ISA connection colors are replaced by ERMRSISAColor when the properties load.
     */
    public static transient Color ERMISAConnGENERAL = Color.BLUEVIOLET;
    public static transient Color ERMISAConnSPEC = Color.BLUEVIOLET;
    public static double ERMRSISAwidth_height = 40;

    
    public static transient Color ERMATTRColor = Color.GREENYELLOW;
    public static transient double ERMATTRwidth = 50;
    public static double ERMATTRheight = 50;
    
    
    /**
     * Replaced by ERMATTRColor when the properties load.
     */
    public static transient Color ERMLINEColor = Color.GREENYELLOW;


    public static transient Color TEMPLINEColor = Color.PALEGREEN;
    
    public static transient Image applicationImageIconAsICO;
  
    public static int imageWidth = 55;
    public static int imageHeight = 32;
    

    // treeitem images
	public static transient Image treeCloseImage;
	public static transient Image treeOpenImage;

	// connection images
	public static transient Image attr_conn_attrImage;
	public static transient Image attr_conn_esImage;
	public static transient Image attr_conn_rsImage;

	public static transient Image attr_derived_multi_valueImage;
	public static transient Image attr_derived_one_valueImage;
	public static transient Image attr_key_valueImage;
	public static transient Image attr_multi_valueImage;
	public static transient Image attr_one_valueImage;
	public static transient Image attr_weak_key_valueImage;

	public static transient Image es_associativeImage;
	public static transient Image es_weakImage;
	public static transient Image esImage;

	public static transient Image rs_conn_esImage;
	public static transient Image rs_id_conn_es_weakImage;
	public static transient Image rs_id_conn_esImage;
	public static transient Image rs_idImage;
	public static transient Image rs_isa_conn_general_esImage;
	public static transient Image rs_isa_conn_special_esImage;
	public static transient Image rs_isaImage;
	public static transient Image rsImage;

	public static transient Image textImage;
	public static transient Image textWithoutBorderImage;
        
    /**
     * Keyed by the label of each random data source. Each stream is opened once in the constructor
     * and can be consumed only once.
     */
    public static transient HashMap <String, InputStream> randomDataFiles = new HashMap<String, InputStream>();
    public static transient HashMap <String, BufferedReader> randomDataFilesExtern = new HashMap<String, BufferedReader>();
  
    
    
    public static boolean darkmode;
    
    /**
     * The program directory must exist before the properties file is created or read. If reading
     * fails with IOException or ClassNotFoundException, the error is swallowed and every setting
     * keeps its static default. Resources are loaded afterwards either way.
     */
    public ERMSettings() {
    	try {
    	    SCTools.createProgramDirectory();
    	    // The current static values are the defaults handed to createPropertiesFile, and the
    	    // object it returns supplies the values copied back below. "this.new" is required
    	    // because PropertiesToSave is an inner class.
    	    PropertiesToSave programProperties = SCTools.createPropertiesFile(this.new PropertiesToSave(ERMESColor, ERMRSColor, ERMRSISAColor, ERMATTRColor, darkmode, windowXLoc, windowYLoc, windowMaximized, currentERModels), false);
    	    // Each channel becomes two hex digits, e.g. R=0, G=100, B=0 gives "#006400".
    	    ERMESColor = Color.valueOf(String.format( "#%02X%02X%02X", programProperties.ERMESColor_R, programProperties.ERMESColor_G, programProperties.ERMESColor_B));
    	    
    	    ERMRSColor = Color.valueOf(String.format( "#%02X%02X%02X", programProperties.ERMRSColor_R, programProperties.ERMRSColor_G, programProperties.ERMRSColor_B));
    	    // Relationship connections always take the relationship color after loading.
    	    ERMRSConnColor = ERMRSColor;
    	    
    	    ERMRSISAColor = Color.valueOf(String.format( "#%02X%02X%02X", programProperties.ERMRSISAColor_R, programProperties.ERMRSISAColor_G, programProperties.ERMRSISAColor_B));
    	    ERMISAConnGENERAL = ERMRSISAColor;
    	    ERMISAConnSPEC = ERMRSISAColor;
    	    
    	    ERMATTRColor = Color.valueOf(String.format( "#%02X%02X%02X", programProperties.ERMATTRColor_R, programProperties.ERMATTRColor_G, programProperties.ERMATTRColor_B));
    	    ERMLINEColor = ERMATTRColor;
    	    
    	    darkmode = programProperties.darkmode;
    	    
    	    windowXLoc = programProperties.windowXLoc;
    	    windowYLoc = programProperties.windowYLoc;
    	    windowMaximized = programProperties.windowMaximized;
    	    
    	    // Replaces the list object itself, so code holding the previous list keeps the old
    	    // instance.
    	    currentERModels = programProperties.currentERModels;
    	    
    	  } catch (IOException | ClassNotFoundException e) {
    	  }
    	
    	//RandomFiles
    	randomDataFiles.put("Random Color", getClass().getResourceAsStream("/data/colors.txt"));
    	// A missing resource puts null into the map instead of failing here.
    	randomDataFiles.put("Random Company", getClass().getResourceAsStream("/data/companies.txt"));
    	randomDataFiles.put("Random Country", getClass().getResourceAsStream("/data/countries.txt"));
    	randomDataFiles.put("Random Departmentname", getClass().getResourceAsStream("/data/departmentnames.txt"));
    	randomDataFiles.put("Random Firstname", getClass().getResourceAsStream("/data/firstnames.txt"));
    	randomDataFiles.put("Random Jobname", getClass().getResourceAsStream("/data/jobnames.txt"));
    	randomDataFiles.put("Random Language", getClass().getResourceAsStream("/data/languages.txt"));
    	randomDataFiles.put("Random Lastname", getClass().getResourceAsStream("/data/lastnames.txt"));
    	randomDataFiles.put("Random Mediacategory", getClass().getResourceAsStream("/data/mediacategories.txt"));
    	randomDataFiles.put("Random Mediapublisher", getClass().getResourceAsStream("/data/mediapublishers.txt"));
    	randomDataFiles.put("Random Mediatitle", getClass().getResourceAsStream("/data/mediatitles.txt"));
    	randomDataFiles.put("Random Mediatype", getClass().getResourceAsStream("/data/mediatypes.txt"));
    	randomDataFiles.put("Random Place", getClass().getResourceAsStream("/data/places.txt"));
    	randomDataFiles.put("Random Profession", getClass().getResourceAsStream("/data/professions.txt"));
    	randomDataFiles.put("Random Rentalequipment", getClass().getResourceAsStream("/data/rentalequipment.txt"));
    	randomDataFiles.put("Random Street", getClass().getResourceAsStream("/data/streets.txt"));
    	
       	// images		
        applicationImageIconAsICO = new Image(getClass().getResourceAsStream("/applicationimages/erdlogo.png"));
        
	    // An image whose resource is missing throws here, because new Image rejects a null stream,
	    // and that ends the constructor.
	    attr_conn_attrImage = new Image(getClass().getResourceAsStream("/applicationimages/attr_conn_attr.png"));
	    attr_conn_esImage = new Image(getClass().getResourceAsStream("/applicationimages/attr_conn_es.png"));
	    attr_conn_rsImage = new Image(getClass().getResourceAsStream("/applicationimages/attr_conn_rs.png"));
	    
	    attr_derived_multi_valueImage = new Image(getClass().getResourceAsStream("/applicationimages/attr_derived_multi_value.png"));
	    attr_derived_one_valueImage = new Image(getClass().getResourceAsStream("/applicationimages/attr_derived_one_value.png"));
	    attr_key_valueImage = new Image(getClass().getResourceAsStream("/applicationimages/attr_key_value.png"));
	    attr_multi_valueImage = new Image(getClass().getResourceAsStream("/applicationimages/attr_multi_value.png"));
	    attr_one_valueImage = new Image(getClass().getResourceAsStream("/applicationimages/attr_one_value.png"));
	    attr_weak_key_valueImage = new Image(getClass().getResourceAsStream("/applicationimages/attr_weak_key_value.png"));
	    
	    es_associativeImage = new Image(getClass().getResourceAsStream("/applicationimages/es_associative.png"));
	    es_weakImage = new Image(getClass().getResourceAsStream("/applicationimages/es_weak.png"));
	    esImage = new Image(getClass().getResourceAsStream("/applicationimages/es.png"));
	    
	    rs_conn_esImage = new Image(getClass().getResourceAsStream("/applicationimages/rs_conn_es.png"));
	    rs_id_conn_es_weakImage = new Image(getClass().getResourceAsStream("/applicationimages/rs_id_conn_es_weak.png"));
	    rs_id_conn_esImage = new Image(getClass().getResourceAsStream("/applicationimages/rs_id_conn_es.png"));
	    rs_idImage = new Image(getClass().getResourceAsStream("/applicationimages/rs_id.png"));
	    rs_isa_conn_general_esImage = new Image(getClass().getResourceAsStream("/applicationimages/rs_isa_conn_general_es.png"));
	    rs_isa_conn_special_esImage = new Image(getClass().getResourceAsStream("/applicationimages/rs_isa_conn_special_es.png"));
	    rs_isaImage = new Image(getClass().getResourceAsStream("/applicationimages/rs_isa.png"));
	    rsImage = new Image(getClass().getResourceAsStream("/applicationimages/rs.png"));
	    
	    textImage = new Image(getClass().getResourceAsStream("/applicationimages/text.png"));
	    textWithoutBorderImage = new Image(getClass().getResourceAsStream("/applicationimages/text_without_border.png"));
	    
	    treeOpenImage = new Image(getClass().getResourceAsStream("/applicationimages/tree_open.png"));
	    treeCloseImage = new Image(getClass().getResourceAsStream("/applicationimages/tree_close.png"));
	    
    }
   
    /**
     * Returns the pixel width of text in ERMFont, capped at wrappingWidth and rounded up. Text
     * naturally 83.2 wide with wrappingWidth 200 gives w = 83.2, wraps at 84 and returns 84. With
     * wrappingWidth 60 the text wraps at 60 and the wrapped width is returned.
     */
    public static double computeTextWidth(String text, double wrappingWidth) {
        Text helper = new Text();
        helper.setFont(ERMSettings.ERMFont);
        helper.setText(text);
        // Note that the wrapping width needs to be set to zero before
        // getting the text's real preferred width.
        helper.setWrappingWidth(0);
        helper.setLineSpacing(0);
        double w = Math.min(helper.prefWidth(-1), wrappingWidth);
        // Wrapping at the capped width makes the layout bounds reflect the wrapped lines rather
        // than one long line.
        helper.setWrappingWidth((int) Math.ceil(w));
        double textWidth = Math.ceil(helper.getLayoutBounds().getWidth());
        return textWidth;
    }
    
    /**
     * Uses the font's nominal size as the line height, e.g. 12 for the bold 12 font, not a
     * measured height of rendered text.
     */
    public static double computeTextHeight() {
    	Font f = ERMSettings.ERMFont;
        return f.getSize();
    }
    
}
