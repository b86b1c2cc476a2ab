/*
 * Holds a contact's name, phone string and int photo value, which are set at construction and can
 * be changed through the setters.
 */
package itech.innovation.lmtd.isecure;

public class Contact {

    private int Photo;
    private String Name, Phone;

    /**
     * Arguments come in the order name, phone, photo.
     */
    public Contact(String Name, String Phone, int Photo) {

        this.Name = Name;
        this.Phone = Phone;
        this.Photo = Photo;
    }

    public String getName() {
        return Name;
    }

    public String getPhone() {
        return Phone;
    }

    public int getPhoto() {
        return Photo;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    public void setPhone(String Phone) {
        this.Phone = Phone;
    }

    public void setPhoto(int Photo) {
        this.Photo = Photo;
    }
}
