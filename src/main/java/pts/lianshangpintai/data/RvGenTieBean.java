/*
 * Holds one reply shown by GenTieAdpater: its text, the avatar address that goes to the image
 * loader, the time and the user name.
 */
package pts.lianshangpintai.data;

/**
 * 跟帖
 */
public class RvGenTieBean {
    private String content;
    private String photo;   // 头像地址
    private String time;
    private String uname;

    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public String getPhoto() { return photo; }
    public void setPhoto(String photo) { this.photo = photo; }
    public String getTime() { return time; }
    public void setTime(String time) { this.time = time; }
    public String getUname() { return uname; }
    public void setUname(String uname) { this.uname = uname; }
}
