/*
 * Checked exception for errors in a model; each constructor only forwards its arguments to the
 * matching Exception constructor.
 */
package at.fos.ermodel.gui;

/**
 * Thrown when the model contains errors.
 */
public class ZZ20 extends Exception {
	public ZZ20() {
        super();
    }
	
	public ZZ20(String arg0) {
        super(arg0);
    }

    public ZZ20(Throwable arg0) {
        super(arg0);
    }

    public ZZ20(String arg0, 
               Throwable arg1) {

        super(arg0, arg1);
    }
    public ZZ20(String arg0, 
            Throwable arg1, 
            boolean arg2, 
            boolean arg3) {

     super(arg0, arg1, arg2, arg3);
 }
}
