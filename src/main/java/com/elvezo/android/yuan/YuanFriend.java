/*
 * Holds one record as String fields plus a boolean check flag, each exposed by a getter and setter
 * that only store and return the value. id, fateid, ownerid, headpic and nickname start as empty
 * strings and the other String fields start as null, so callers must handle null from those. The
 * class is Serializable with no declared serialVersionUID, so the runtime computes the id from the
 * class shape and adding, removing or retyping a field stops older serialized instances from being
 * read back.
 */
package com.elvezo.android.yuan;

import java.io.Serializable;

public class YuanFriend implements Serializable {
	
	private String single;
	private String isadd;
	/**
	 * Defaults to false and is read through isCheck, the boolean bean getter form, rather than
	 * getCheck.
	 */
	private boolean check = false;
	/**
	 * Empty rather than null by default, so getId returns a non-null value until setId is called
	 * with null.
	 */
	private String id = "";
	private String fateid = "";
	private String ownerid = "";
	private String headpic = "";
	/**
	 * Unlike headpic, this starts null.
	 */
	private String pic;
	private String nickname = "";
	/**
	 * Kept as a String, like yuanscore and sendmoney, so numeric use needs parsing by the caller,
	 * which must also handle null and non-numeric text.
	 */
	private String age;
	private String sex;
	private String yuanscore;
	private String usertype;
	private String sendmoney;
	private String indus;
	private String location;
	private String createdate;
	private String lastupdate;
	private String locmode;
	private String storepic;
	private String storelocation;
	/**
	 * realname, idcardnum, idcardfront and idcardback live in the same serialized object as the
	 * display fields, so anything that serializes an instance carries them too.
	 */
	private String realname;
	private String idcardnum;
	private String intro;
	private String refusereason;
	private String partnerrefusereason;
	private String storerefusereason;
	private String storename;
	private String storedesc;
	private String onbusiness;
	private String storeaddr;
	private String storetel;
	private String storewx;
	private String idcardfront;
	private String idcardback;
	private String isat;
	private String licence;
	/**
	 * Accessor names are the field names with only the first letter capitalised, for example
	 * storerefusereason to getStorerefusereason, which keeps bean-style property names equal to
	 * the field names.
	 */
	public String getSingle() {
		return single;
	}
	public void setSingle(String single) {
		this.single = single;
	}
	public String getIsadd() {
		return isadd;
	}
	public void setIsadd(String isadd) {
		this.isadd = isadd;
	}
	
	public boolean isCheck() {
		return check;
	}
	public void setCheck(boolean check) {
		this.check = check;
	}
	public String getPartnerrefusereason() {
		return partnerrefusereason;
	}
	public void setPartnerrefusereason(String partnerrefusereason) {
		this.partnerrefusereason = partnerrefusereason;
	}
	public String getStorerefusereason() {
		return storerefusereason;
	}
	public void setStorerefusereason(String storerefusereason) {
		this.storerefusereason = storerefusereason;
	}
	public String getIsat() {
		return isat;
	}
	public void setIsat(String isat) {
		this.isat = isat;
	}
	public String getLicence() {
		return licence;
	}
	public void setLicence(String licence) {
		this.licence = licence;
	}
	public String getStoredesc() {
		return storedesc;
	}
	public void setStoredesc(String storedesc) {
		this.storedesc = storedesc;
	}
	public String getOnbusiness() {
		return onbusiness;
	}
	public void setOnbusiness(String onbusiness) {
		this.onbusiness = onbusiness;
	}
	public String getStoreaddr() {
		return storeaddr;
	}
	public void setStoreaddr(String storeaddr) {
		this.storeaddr = storeaddr;
	}
	public String getStoretel() {
		return storetel;
	}
	public void setStoretel(String storetel) {
		this.storetel = storetel;
	}
	public String getStorewx() {
		return storewx;
	}
	public void setStorewx(String storewx) {
		this.storewx = storewx;
	}
	public String getIdcardfront() {
		return idcardfront;
	}
	public void setIdcardfront(String idcardfront) {
		this.idcardfront = idcardfront;
	}
	public String getIdcardback() {
		return idcardback;
	}
	public void setIdcardback(String idcardback) {
		this.idcardback = idcardback;
	}
	public String getStorename() {
		return storename;
	}
	public void setStorename(String storename) {
		this.storename = storename;
	}
	public String getId() {
		return id;
	}
	/**
	 * Stores the argument as given; passing null replaces the empty-string default.
	 */
	public void setId(String id) {
		this.id = id;
	}
	public String getFateid() {
		return fateid;
	}
	public void setFateid(String fateid) {
		this.fateid = fateid;
	}
	public String getOwnerid() {
		return ownerid;
	}
	public void setOwnerid(String ownerid) {
		this.ownerid = ownerid;
	}
	public String getHeadpic() {
		return headpic;
	}
	public void setHeadpic(String headpic) {
		this.headpic = headpic;
	}
	public String getPic() {
		return pic;
	}
	public void setPic(String pic) {
		this.pic = pic;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public String getAge() {
		return age;
	}
	public void setAge(String age) {
		this.age = age;
	}
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public String getYuanscore() {
		return yuanscore;
	}
	public void setYuanscore(String yuanscore) {
		this.yuanscore = yuanscore;
	}
	public String getUsertype() {
		return usertype;
	}
	public void setUsertype(String usertype) {
		this.usertype = usertype;
	}
	public String getSendmoney() {
		return sendmoney;
	}
	public void setSendmoney(String sendmoney) {
		this.sendmoney = sendmoney;
	}
	public String getIndus() {
		return indus;
	}
	public void setIndus(String indus) {
		this.indus = indus;
	}
	public String getLocation() {
		return location;
	}
	public void setLocation(String location) {
		this.location = location;
	}
	public String getCreatedate() {
		return createdate;
	}
	public void setCreatedate(String createdate) {
		this.createdate = createdate;
	}
	public String getLastupdate() {
		return lastupdate;
	}
	public void setLastupdate(String lastupdate) {
		this.lastupdate = lastupdate;
	}
	public String getLocmode() {
		return locmode;
	}
	public void setLocmode(String locmode) {
		this.locmode = locmode;
	}
	public String getStorepic() {
		return storepic;
	}
	public void setStorepic(String storepic) {
		this.storepic = storepic;
	}
	public String getStorelocation() {
		return storelocation;
	}
	public void setStorelocation(String storelocation) {
		this.storelocation = storelocation;
	}
	public String getRefusereason() {
		return refusereason;
	}
	public void setRefusereason(String refusereason) {
		this.refusereason = refusereason;
	}
	public String getRealname() {
		return realname;
	}
	public void setRealname(String realname) {
		this.realname = realname;
	}
	public String getIdcardnum() {
		return idcardnum;
	}
	public void setIdcardnum(String idcardnum) {
		this.idcardnum = idcardnum;
	}
	public String getIntro() {
		return intro;
	}
	/**
	 * Setters do no validation or trimming, and setting one field never changes another.
	 */
	public void setIntro(String intro) {
		this.intro = intro;
	}
	
	
}
