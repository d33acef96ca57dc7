/*
 * Holds a merchant's details as parsed by ParseData. The contact fragment reads linkman, tel and
 * address from it, and the product fragment sends its id when requesting products.
 */
package pts.lianshangpintai.data;

/**
 * 商户详情
 */
public class ShopDetailBean {
    private String returns;
    private String message;
    /**
     * Sent as the id form field when this shop's products are requested.
     */
    private String id;
    private String logo;
    private String level;     // 20钻石 21白金 22黄金
    private String name;
    /**
     * Stays null when the reply has no img array; otherwise it holds one address per image, in
     * server order.
     */
    private String[] img;     // 图片地址
    private String concent;   // 简介
    private String linkman;
    private String tel;
    private String address;

    public String getReturns() { return returns; }
    public void setReturns(String returns) { this.returns = returns; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getLogo() { return logo; }
    public void setLogo(String logo) { this.logo = logo; }
    public String getLevel() { return level; }
    public void setLevel(String level) { this.level = level; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String[] getImg() { return img; }
    public void setImg(String[] img) { this.img = img; }
    public String getConcent() { return concent; }
    public void setConcent(String concent) { this.concent = concent; }
    public String getLinkman() { return linkman; }
    public void setLinkman(String linkman) { this.linkman = linkman; }
    public String getTel() { return tel; }
    public void setTel(String tel) { this.tel = tel; }
    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }
}
