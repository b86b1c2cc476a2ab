/*
 * Plain holder for a named mobile's place, coordinates and last update.
 */
package itech.innovation.lmtd.isecure;

import java.util.Date;

public class loc_preview {
    public String mobile;
    public String place;
    public Date lastUpdate;
    public String lan;
    public String lat;
    public String name;

}
