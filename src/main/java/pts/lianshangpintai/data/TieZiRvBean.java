/*
 * Holds one forum post, whose title, body, author, time and reply count TieZiAdpater shows.
 * Because it is Serializable, the whole object can be put into an Intent or a Bundle.
 */
package pts.lianshangpintai.data;

import java.io.Serializable;

/**
 * 帖子
 */
public class TieZiRvBean implements Serializable {
    private int id;
    private String title;
    private String content;
    private String time;
    private String uname;
    /**
     * Kept as an int; the adapter turns it into digits for display.
     */
    private int count;  // 跟帖数

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public String getTime() { return time; }
    public void setTime(String time) { this.time = time; }
    public String getUname() { return uname; }
    public void setUname(String uname) { this.uname = uname; }
    public int getCount() { return count; }
    public void setCount(int count) { this.count = count; }
}
