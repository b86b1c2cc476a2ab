/*
 * A plain holder of four public strings, with no behaviour.
 */
package itech.innovation.lmtd.isecure;

public class msg_preview {
    public String name;
    public String mobile;
    public String type;
    public String id;

}
