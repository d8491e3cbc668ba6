package com.elvezo.android.my;

import java.io.Serializable;

/**
 * Plain advertisement record. Every field is a String, so amounts, counts and dates are neither
 * parsed nor validated here.
 */
public class Advertise implements Serializable {
	/**
	 * Serializable without an explicit serialVersionUID, so adding, removing or retyping a field
	 * changes the computed UID and breaks reading instances serialized before the change.
	 */
	private String id;//数据库主键ID
	private String fateid;//缘宝电话
	private String nickname;//昵称
	private String advtitle; //广告标题
	private String advpic;//广告图片
	private String headpic;//头像图片
	private String advdetail;//广告详情
	/**
	 * costone is the per-unit fee and totalcost the total. The setters keep no link between them.
	 */
	private String costone;//上缴广告 算法费用
	private String totalcost;//上缴广告总计费用
	/**
	 * totalgift and leftgift are independent strings; nothing keeps leftgift at or below
	 * totalgift.
	 */
	private String totalgift; //总计发送红包数
	private String distance;//与我的距离
	private String age;//年龄
	private String sex; //性别
	private String indus; //行业
	/**
	 * The period and date fields are free-form strings, so ordering them by string comparison only
	 * works if the server sends a sortable format.
	 */
	private String validperiod; //广告有效期
	private String begindate; //发布时间
	private String enddate; //截止时间
	private String leftgift; //剩余红包数量
	private String ownerid; //为自己广告
	/**
	 * Per its comment amount mirrors totalcost, but the two are set separately and can disagree.
	 */
	private String amount; //广告费用 (合计,此处为 totalcost)
	private String getdate; //最后领取红包时间
	private String storename;//商铺名称
	private String advid; //广告id
	/**
	 * With advpic, advpic2 to advpic8 give up to eight image slots. No order or contiguity is
	 * enforced, so any slot may be null.
	 */
	private String advpic2;//广告图片
	private String advpic3;//广告图片
	private String advpic4;//广告图片
	private String advpic5;//广告图片
	private String advpic6;//广告图片
	private String advpic7;//广告图片
	private String advpic8;//广告图片
	/**
	 * advstatus and refusereason are stored side by side; setting one never changes the other.
	 */
	private String advstatus; //广告状态
	private String refusereason; //广告拒绝原因
	private String area;//所在地区
	private String createdate;//注册时间
	private String lastupdate;//最后更新时间
    
	/**
	 * @return the storename
	 */
	public String getStorename() {
		return storename;
	}
	/**
	 * @param storename the storename to set
	 */
	public void setStorename(String storename) {
		this.storename = storename;
	}
	/**
	 * @return the refusereason
	 */
	public String getRefusereason() {
		return refusereason;
	}
	/**
	 * @param refusereason the refusereason to set
	 */
	public void setRefusereason(String refusereason) {
		this.refusereason = refusereason;
	}
	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}
	/**
	 * @param id the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}
	/**
	 * @return the fateid
	 */
	public String getFateid() {
		return fateid;
	}
	/**
	 * @param fateid the fateid to set
	 */
	public void setFateid(String fateid) {
		this.fateid = fateid;
	}
	
	/**
	 * @return the nickname
	 */
	public String getNickname() {
		return nickname;
	}
	/**
	 * @param nickname the nickname to set
	 */
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	/**
	 * @return the advtitle
	 */
	public String getAdvtitle() {
		return advtitle;
	}
	/**
	 * @param advtitle the advtitle to set
	 */
	public void setAdvtitle(String advtitle) {
		this.advtitle = advtitle;
	}
	/**
	 * @return the advpic
	 */
	public String getAdvpic() {
		return advpic;
	}
	/**
	 * @param advpic the advpic to set
	 */
	public void setAdvpic(String advpic) {
		this.advpic = advpic;
	}
	/**
	 * @return the headpic
	 */
	public String getHeadpic() {
		return headpic;
	}
	/**
	 * @param headpic the headpic to set
	 */
	public void setHeadpic(String headpic) {
		this.headpic = headpic;
	}
	/**
	 * @return the advdetail
	 */
	public String getAdvdetail() {
		return advdetail;
	}
	/**
	 * @param advdetail the advdetail to set
	 */
	public void setAdvdetail(String advdetail) {
		this.advdetail = advdetail;
	}
	/**
	 * @return the costone
	 */
	public String getCostone() {
		return costone;
	}
	/**
	 * @param costone the costone to set
	 */
	public void setCostone(String costone) {
		this.costone = costone;
	}
	/**
	 * @return the totalcost
	 */
	public String getTotalcost() {
		return totalcost;
	}
	/**
	 * @param totalcost the totalcost to set
	 */
	public void setTotalcost(String totalcost) {
		this.totalcost = totalcost;
	}
	/**
	 * @return the totalgift
	 */
	public String getTotalgift() {
		return totalgift;
	}
	/**
	 * @param totalgift the totalgift to set
	 */
	public void setTotalgift(String totalgift) {
		this.totalgift = totalgift;
	}
	/**
	 * @return the distance
	 */
	public String getDistance() {
		return distance;
	}
	/**
	 * @param distance the distance to set
	 */
	public void setDistance(String distance) {
		this.distance = distance;
	}
	/**
	 * @return the age
	 */
	public String getAge() {
		return age;
	}
	/**
	 * @param age the age to set
	 */
	public void setAge(String age) {
		this.age = age;
	}
	/**
	 * @return the sex
	 */
	public String getSex() {
		return sex;
	}
	/**
	 * @param sex the sex to set
	 */
	public void setSex(String sex) {
		this.sex = sex;
	}
	/**
	 * @return the indus
	 */
	public String getIndus() {
		return indus;
	}
	/**
	 * @param indus the indus to set
	 */
	public void setIndus(String indus) {
		this.indus = indus;
	}
	/**
	 * @return the validperiod
	 */
	public String getValidperiod() {
		return validperiod;
	}
	/**
	 * @param validperiod the validperiod to set
	 */
	public void setValidperiod(String validperiod) {
		this.validperiod = validperiod;
	}
	/**
	 * @return the begindate
	 */
	public String getBegindate() {
		return begindate;
	}
	/**
	 * @param begindate the begindate to set
	 */
	public void setBegindate(String begindate) {
		this.begindate = begindate;
	}
	/**
	 * @return the enddate
	 */
	public String getEnddate() {
		return enddate;
	}
	/**
	 * @param enddate the enddate to set
	 */
	public void setEnddate(String enddate) {
		this.enddate = enddate;
	}
	/**
	 * @return the leftgift
	 */
	public String getLeftgift() {
		return leftgift;
	}
	/**
	 * @param leftgift the leftgift to set
	 */
	public void setLeftgift(String leftgift) {
		this.leftgift = leftgift;
	}
	/**
	 * @return the ownerid
	 */
	public String getOwnerid() {
		return ownerid;
	}
	/**
	 * @param ownerid the ownerid to set
	 */
	public void setOwnerid(String ownerid) {
		this.ownerid = ownerid;
	}
	/**
	 * @return the amount
	 */
	public String getAmount() {
		return amount;
	}
	/**
	 * @param amount the amount to set
	 */
	public void setAmount(String amount) {
		this.amount = amount;
	}
	/**
	 * @return the getdate
	 */
	public String getGetdate() {
		return getdate;
	}
	/**
	 * @param getdate the getdate to set
	 */
	public void setGetdate(String getdate) {
		this.getdate = getdate;
	}
	/**
	 * @return the advid
	 */
	public String getAdvid() {
		return advid;
	}
	/**
	 * @param advid the advid to set
	 */
	public void setAdvid(String advid) {
		this.advid = advid;
	}
	/**
	 * @return the advstatus
	 */
	public String getAdvstatus() {
		return advstatus;
	}
	/**
	 * @param advstatus the advstatus to set
	 */
	public void setAdvstatus(String advstatus) {
		this.advstatus = advstatus;
	}
	/**
	 * @return the advpic2
	 */
	public String getAdvpic2() {
		return advpic2;
	}
	/**
	 * @param advpic2 the advpic2 to set
	 */
	public void setAdvpic2(String advpic2) {
		this.advpic2 = advpic2;
	}
	/**
	 * @return the advpic3
	 */
	public String getAdvpic3() {
		return advpic3;
	}
	/**
	 * @param advpic3 the advpic3 to set
	 */
	public void setAdvpic3(String advpic3) {
		this.advpic3 = advpic3;
	}
	/**
	 * @return the advpic4
	 */
	public String getAdvpic4() {
		return advpic4;
	}
	/**
	 * @param advpic4 the advpic4 to set
	 */
	public void setAdvpic4(String advpic4) {
		this.advpic4 = advpic4;
	}
	/**
	 * @return the advpic5
	 */
	public String getAdvpic5() {
		return advpic5;
	}
	/**
	 * @param advpic5 the advpic5 to set
	 */
	public void setAdvpic5(String advpic5) {
		this.advpic5 = advpic5;
	}
	/**
	 * @return the advpic6
	 */
	public String getAdvpic6() {
		return advpic6;
	}
	/**
	 * @param advpic6 the advpic6 to set
	 */
	public void setAdvpic6(String advpic6) {
		this.advpic6 = advpic6;
	}
	/**
	 * @return the advpic7
	 */
	public String getAdvpic7() {
		return advpic7;
	}
	/**
	 * @param advpic7 the advpic7 to set
	 */
	public void setAdvpic7(String advpic7) {
		this.advpic7 = advpic7;
	}
	/**
	 * @return the advpic8
	 */
	public String getAdvpic8() {
		return advpic8;
	}
	/**
	 * @param advpic8 the advpic8 to set
	 */
	public void setAdvpic8(String advpic8) {
		this.advpic8 = advpic8;
	}
	/**
	 * @return the area
	 */
	public String getArea() {
		return area;
	}
	/**
	 * @param area the area to set
	 */
	public void setArea(String area) {
		this.area = area;
	}
	/**
	 * @return the createdate
	 */
	public String getCreatedate() {
		return createdate;
	}
	/**
	 * @param createdate the createdate to set
	 */
	public void setCreatedate(String createdate) {
		this.createdate = createdate;
	}
	/**
	 * @return the lastupdate
	 */
	public String getLastupdate() {
		return lastupdate;
	}
	/**
	 * @param lastupdate the lastupdate to set
	 */
	public void setLastupdate(String lastupdate) {
		this.lastupdate = lastupdate;
	}
    
}
