/*
 * Holds a flat set of text values in one Serializable class. Each field is a String reached only
 * through a matching getter and setter pair, with no logic between them. Because no constructor is
 * declared, instances start with every field null. Each setter stores the reference it is given,
 * so a getter returns exactly the last value written, including null and empty strings. Nothing
 * links the fields or orders the calls: any subset may be filled while the rest stay null. No
 * field is transient, so all values travel together when an instance is serialized.
 */
package com.ralvotia.realty.view;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM computes one from the class structure. Adding or
 * removing a field or a non-private method changes it, and streams written before such a change
 * then fail to deserialize with InvalidClassException. equals and hashCode are inherited from
 * Object, so two instances holding identical values are still unequal and hash separately in sets
 * and maps.
 */
public class Node implements Serializable {
    /**
     * A getter for a property not yet set returns null; for example getName on a fresh Node
     * returns null, and calling length() on that result throws NullPointerException.
     */
    private String name;
    private String img;
    private String jl;
    private String id;
    private String address;
    private String url;
    private String createTime;
    private String content;
    private String complainID;
    private String noticeTime;
    private String noticeTitle;
    private String noticeId;
    private String orderId;
    private String orderType;
    private String property_logo;
    private String main_logo;
    private String small_img;
    private String listorderTime;
    private String listorderPhone;
    private String listorderType;
    private String listorderName;
    private String homeNumeber;
    private String unintName;
    private String bulidName;
    private String unintId;
    private String bulidType;
    private String bulidId;
    private String listrepairTime;
    private String listrepairAddress;
    private String listrepairType;
    private String listrepairImg;
    private String listrepairProblem;
    private String listrepairId;
    private String listrepairManager;
    private String listrepairReplay;
    private String listorderReplay;
    private String caller_pname;
    private String caller_user;
    /**
     * This and the other time fields are plain strings with no format checked. String.compareTo
     * orders them by character, so "9:00" sorts after "10:00", because '9' is greater than '1'.
     */
    private String valid_time;
    private String visit_time;
    private String visitor_num;
    private String caller_state;
    private String visit_id;
    /**
     * Amounts and counts such as this one and visitor_num are kept as text and never parsed here.
     * A caller doing arithmetic must parse them and handle a malformed or null value itself.
     */
    private String repair_money;
    private String repair_payState;
    private String repairDetial_progress;
    private String repairDetial_time;
    private String repair_ispay;
    private String repair_manager;
    private String listorderProblem;
    private String noticeState;
    /**
     * No method synchronizes. When one instance is shared between threads, a value written through
     * a setter is not guaranteed to be visible to a reader without external synchronization.
     */
    private String propertyId;
    private String openId;
    /**
     * Like every other field it is not transient, so its value is written whenever a Node is
     * serialized and restored on deserialization.
     */
    private String accessToken;

    /**
     * Getters return the stored reference unchanged. Since String is immutable, a caller holding
     * the result cannot alter this object's state through it.
     */
    public String getPropertyId() {
        return propertyId;
    }

    /**
     * Setters accept any value without checking, null included. Afterward, a field explicitly set
     * to null cannot be told apart from one that was never set.
     */
    public void setPropertyId(String propertyId) {
        this.propertyId = propertyId;
    }

    public String getNoticeState() {
        return noticeState;
    }

    public void setNoticeState(String noticeState) {
        this.noticeState = noticeState;
    }

    public String getListorderProblem() {
        return listorderProblem;
    }

    public void setListorderProblem(String listorderProblem) {
        this.listorderProblem = listorderProblem;
    }

    /**
     * Accessor names mirror field names exactly, and JavaBeans introspection derives property
     * names from them. getRepair_manager exposes a property named repair_manager, and
     * getComplainID one named complainID. Renaming a method therefore renames that property for
     * any bean-based binding.
     */
    public String getRepair_manager() {
        return repair_manager;
    }

    public void setRepair_manager(String repair_manager) {
        this.repair_manager = repair_manager;
    }

    public String getRepair_ispay() {
        return repair_ispay;
    }

    public void setRepair_ispay(String repair_ispay) {
        this.repair_ispay = repair_ispay;
    }

    public String getRepairDetial_time() {
        return repairDetial_time;
    }

    public void setRepairDetial_time(String repairDetial_time) {
        this.repairDetial_time = repairDetial_time;
    }

    public String getRepairDetial_progress() {
        return repairDetial_progress;
    }

    public void setRepairDetial_progress(String repairDetial_progress) {
        this.repairDetial_progress = repairDetial_progress;
    }

    public String getRepair_payState() {
        return repair_payState;
    }

    public void setRepair_payState(String repair_payState) {
        this.repair_payState = repair_payState;
    }

    public String getRepair_money() {
        return repair_money;
    }

    public void setRepair_money(String repair_money) {
        this.repair_money = repair_money;
    }

    public String getVisit_id() {
        return visit_id;
    }

    public void setVisit_id(String visit_id) {
        this.visit_id = visit_id;
    }

    public String getCaller_state() {
        return caller_state;
    }

    public void setCaller_state(String caller_state) {
        this.caller_state = caller_state;
    }

    public String getVisitor_num() {
        return visitor_num;
    }

    public void setVisitor_num(String visitor_num) {
        this.visitor_num = visitor_num;
    }

    public String getVisit_time() {
        return visit_time;
    }

    public void setVisit_time(String visit_time) {
        this.visit_time = visit_time;
    }

    public String getValid_time() {
        return valid_time;
    }

    public void setValid_time(String valid_time) {
        this.valid_time = valid_time;
    }

    public String getCaller_user() {
        return caller_user;
    }

    public void setCaller_user(String caller_user) {
        this.caller_user = caller_user;
    }

    public String getCaller_pname() {
        return caller_pname;
    }

    public void setCaller_pname(String caller_pname) {
        this.caller_pname = caller_pname;
    }

    public String getListorderReplay() {
        return listorderReplay;
    }

    public void setListorderReplay(String listorderReplay) {
        this.listorderReplay = listorderReplay;
    }

    public String getListrepairReplay() {
        return listrepairReplay;
    }

    public void setListrepairReplay(String listrepairReplay) {
        this.listrepairReplay = listrepairReplay;
    }

    public String getListrepairManager() {
        return listrepairManager;
    }

    public void setListrepairManager(String listrepairManager) {
        this.listrepairManager = listrepairManager;
    }

    public String getListrepairId() {
        return listrepairId;
    }

    public void setListrepairId(String listrepairId) {
        this.listrepairId = listrepairId;
    }

    public String getListrepairProblem() {
        return listrepairProblem;
    }

    public void setListrepairProblem(String listrepairProblem) {
        this.listrepairProblem = listrepairProblem;
    }

    public String getListrepairImg() {
        return listrepairImg;
    }

    public void setListrepairImg(String listrepairImg) {
        this.listrepairImg = listrepairImg;
    }

    public String getListrepairType() {
        return listrepairType;
    }

    public void setListrepairType(String listrepairType) {
        this.listrepairType = listrepairType;
    }

    public String getListrepairAddress() {
        return listrepairAddress;
    }

    public void setListrepairAddress(String listrepairAddress) {
        this.listrepairAddress = listrepairAddress;
    }

    public String getListrepairTime() {
        return listrepairTime;
    }

    public void setListrepairTime(String listrepairTime) {
        this.listrepairTime = listrepairTime;
    }

    /**
     * IDs are held as strings, so comparing two of them must use equals rather than ==. Equal IDs
     * obtained from different sources may be distinct String objects.
     */
    public String getBulidId() {
        return bulidId;
    }

    public void setBulidId(String bulidId) {
        this.bulidId = bulidId;
    }

    public String getBulidType() {
        return bulidType;
    }

    public void setBulidType(String bulidType) {
        this.bulidType = bulidType;
    }

    public String getUnintId() {
        return unintId;
    }

    public void setUnintId(String unintId) {
        this.unintId = unintId;
    }

    public String getBulidName() {
        return bulidName;
    }

    public void setBulidName(String bulidName) {
        this.bulidName = bulidName;
    }

    public String getUnintName() {
        return unintName;
    }

    public void setUnintName(String unintName) {
        this.unintName = unintName;
    }

    public String getHomeNumeber() {
        return homeNumeber;
    }

    public void setHomeNumeber(String homeNumeber) {
        this.homeNumeber = homeNumeber;
    }

    public String getListorderName() {
        return listorderName;
    }

    public void setListorderName(String listorderName) {
        this.listorderName = listorderName;
    }

    public String getListorderType() {
        return listorderType;
    }

    public void setListorderType(String listorderType) {
        this.listorderType = listorderType;
    }

    public String getListorderPhone() {
        return listorderPhone;
    }

    public void setListorderPhone(String listorderPhone) {
        this.listorderPhone = listorderPhone;
    }

    public String getListorderTime() {
        return listorderTime;
    }

    public void setListorderTime(String listorderTime) {
        this.listorderTime = listorderTime;
    }

    public String getSmall_img() {
        return small_img;
    }

    public void setSmall_img(String small_img) {
        this.small_img = small_img;
    }

    public String getMain_logo() {
        return main_logo;
    }

    public void setMain_logo(String main_logo) {
        this.main_logo = main_logo;
    }

    public String getProperty_logo() {
        return property_logo;
    }

    public void setProperty_logo(String property_logo) {
        this.property_logo = property_logo;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public String getNoticeId() {
        return noticeId;
    }

    public void setNoticeId(String noticeId) {
        this.noticeId = noticeId;
    }

    public String getNoticeTitle() {
        return noticeTitle;
    }

    public void setNoticeTitle(String noticeTitle) {
        this.noticeTitle = noticeTitle;
    }

    public String getNoticeTime() {
        return noticeTime;
    }

    public void setNoticeTime(String noticeTime) {
        this.noticeTime = noticeTime;
    }

    public String getComplainID() {
        return complainID;
    }

    public void setComplainID(String complainID) {
        this.complainID = complainID;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * name, img, id, address, url and content sit beside the prefixed fields. Nothing in this
     * class links a general field to a prefixed one, such as id and noticeId, so setting one
     * leaves the other unchanged.
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getJl() {
        return jl;
    }

    public void setJl(String jl) {
        this.jl = jl;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Stored verbatim like the rest. Nothing ties it to accessToken, so either may be set or left
     * null independently of the other.
     */
    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    /**
     * Assigning here replaces any earlier token and keeps no history, so the instance holds only
     * the most recent value written.
     */
    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
