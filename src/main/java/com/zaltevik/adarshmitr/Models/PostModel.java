package com.zaltevik.adarshmitr.Models;

/**
 * An Iyadat or Taziyat notice as the server sends it (Gson maps the JSON keys onto these field
 * names) and as the local posts_ext table keeps it.
 */
public class PostModel {

    private int uid;
    private int postid;
    private boolean admit;
    private String avatar;
    private String picture;
    private String username;
    private String timeago;
    private String message;
    private String datepost;
    private String name;
    private String add;
    private String inteqalDateTime;
    private String tadfeen;
    private String taziyat;
    private String sender_name;
    private String sender_relation;
    private String sender_cont;
    private String witness_name;
    private String witness_relation;
    private String witness_cont;
    private String docInfo;
    private String relation;
    private String reName;
    private String comOth;
    private String community;
    private String age;
    private String tehOth;
    private String deathReason;
    private String hospital;
    private String require;
    private String bankName;
    private String bankAcName;
    private String bankAcNum;
    private String bankAcType;
    private String bankIFSC;
    private String bankMICR;
    private String disease;
    private String state;
    private String city;
    private String posttype;
    private String from;
    private String firms;
    private String islike;
    private String likes;
    private String comments;
    private String new_post;
    private String latestUpdate;
    private String janazaDateTime;
    private String taziyatDateTime;

    public PostModel() {
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getPostid() {
        return postid;
    }

    public void setPostid(int postid) {
        this.postid = postid;
    }

    public boolean isAdmit() {
        return admit;
    }

    public void setAdmit(boolean admit) {
        this.admit = admit;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getTimeago() {
        return timeago;
    }

    public void setTimeago(String timeago) {
        this.timeago = timeago;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDatepost() {
        return datepost;
    }

    public void setDatepost(String datepost) {
        this.datepost = datepost;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAdd() {
        return add;
    }

    public void setAdd(String add) {
        this.add = add;
    }

    public String getInteqalDateTime() {
        return inteqalDateTime;
    }

    public void setInteqalDateTime(String inteqalDateTime) {
        this.inteqalDateTime = inteqalDateTime;
    }

    public String getTadfeen() {
        return tadfeen;
    }

    public void setTadfeen(String tadfeen) {
        this.tadfeen = tadfeen;
    }

    public String getTaziyat() {
        return taziyat;
    }

    public void setTaziyat(String taziyat) {
        this.taziyat = taziyat;
    }

    public String getSender_name() {
        return sender_name;
    }

    public void setSender_name(String sender_name) {
        this.sender_name = sender_name;
    }

    public String getSender_relation() {
        return sender_relation;
    }

    public void setSender_relation(String sender_relation) {
        this.sender_relation = sender_relation;
    }

    public String getSender_cont() {
        return sender_cont;
    }

    public void setSender_cont(String sender_cont) {
        this.sender_cont = sender_cont;
    }

    public String getWitness_name() {
        return witness_name;
    }

    public void setWitness_name(String witness_name) {
        this.witness_name = witness_name;
    }

    public String getWitness_relation() {
        return witness_relation;
    }

    public void setWitness_relation(String witness_relation) {
        this.witness_relation = witness_relation;
    }

    public String getWitness_cont() {
        return witness_cont;
    }

    public void setWitness_cont(String witness_cont) {
        this.witness_cont = witness_cont;
    }

    public String getDocInfo() {
        return docInfo;
    }

    public void setDocInfo(String docInfo) {
        this.docInfo = docInfo;
    }

    public String getRelation() {
        return relation;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public String getReName() {
        return reName;
    }

    public void setReName(String reName) {
        this.reName = reName;
    }

    public String getComOth() {
        return comOth;
    }

    public void setComOth(String comOth) {
        this.comOth = comOth;
    }

    public String getCommunity() {
        return community;
    }

    public void setCommunity(String community) {
        this.community = community;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getTehOth() {
        return tehOth;
    }

    public void setTehOth(String tehOth) {
        this.tehOth = tehOth;
    }

    public String getDeathReason() {
        return deathReason;
    }

    public void setDeathReason(String deathReason) {
        this.deathReason = deathReason;
    }

    public String getHospital() {
        return hospital;
    }

    public void setHospital(String hospital) {
        this.hospital = hospital;
    }

    public String getRequire() {
        return require;
    }

    public void setRequire(String require) {
        this.require = require;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getBankAcName() {
        return bankAcName;
    }

    public void setBankAcName(String bankAcName) {
        this.bankAcName = bankAcName;
    }

    public String getBankAcNum() {
        return bankAcNum;
    }

    public void setBankAcNum(String bankAcNum) {
        this.bankAcNum = bankAcNum;
    }

    public String getBankAcType() {
        return bankAcType;
    }

    public void setBankAcType(String bankAcType) {
        this.bankAcType = bankAcType;
    }

    public String getBankIFSC() {
        return bankIFSC;
    }

    public void setBankIFSC(String bankIFSC) {
        this.bankIFSC = bankIFSC;
    }

    public String getBankMICR() {
        return bankMICR;
    }

    public void setBankMICR(String bankMICR) {
        this.bankMICR = bankMICR;
    }

    public String getDisease() {
        return disease;
    }

    public void setDisease(String disease) {
        this.disease = disease;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getPosttype() {
        return posttype;
    }

    public void setPosttype(String posttype) {
        this.posttype = posttype;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getFirms() {
        return firms;
    }

    public void setFirms(String firms) {
        this.firms = firms;
    }

    public String getIslike() {
        return islike;
    }

    public void setIslike(String islike) {
        this.islike = islike;
    }

    public String getLikes() {
        return likes;
    }

    public void setLikes(String likes) {
        this.likes = likes;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getNew_post() {
        return new_post;
    }

    public String getLatestUpdate() {
        return latestUpdate;
    }

    public String getJanazaDateTime() {
        return janazaDateTime;
    }

    public String getTaziyatDateTime() {
        return taziyatDateTime;
    }
}
