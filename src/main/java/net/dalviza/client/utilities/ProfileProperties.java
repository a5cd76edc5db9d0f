/*
 * Holds the settings for one test session as plain fields with getters and setters: the test URL,
 * minimum version, student and school details, test form, proctor password and encryption key.
 * Anything without its own field goes into a name/value map that is read through addValue,
 * getValue and getValueNames. Fields stay null or false until set, and every setter except
 * setWorkstationReadiness stores its argument as given.
 */
package net.dalviza.client.utilities;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.crypto.SecretKey;

public class ProfileProperties {
    private URL testUrl = null;
    /**
     * Nothing in this class compares this value; it is only stored and returned.
     */
    private VersionNumber minimumVersion = null;
    private String userName = null;
    private String sessionId = null;
    private String studentId = null;
    private String studentDob = null;
    private String studentGender = null;
    private String studentGrade = null;
    private String schoolName = null;
    private String teacher = null;
    private String groupName = null;
    private String practiceConfigId = null;
    private String proctorPassword = null;
    private String studentName = null;
    private String form = null;
    private String encryptionKey = null;
    private String testName = null;
    private String contentArea = null;
    /**
     * Unlike the other object fields it has no explicit initializer, but as a field it also starts
     * null.
     */
    private SecretKey cipher;
    private String practiceConfig = null;
    /**
     * These three booleans are false until their setters run.
     */
    private boolean isWorkstationReadiness;
    private boolean isCat;
    private boolean randomizeFixedForm;

    // Generic name/value pair holder for other parameters
    private HashMap<String, String> valuesMap = new HashMap<String, String>();

    /**
     * put replaces the earlier value when a name is added twice.
     */
    public void addValue(String name, String value) {
        valuesMap.put(name, value);
    }

    /**
     * Returns null for a name that was never added, and also for a name stored with a null value.
     */
    public String getValue(String name) {
        return valuesMap.get(name);
    }

    /**
     * Returns a new list built from the key set, so changes to it leave the map untouched; the
     * order follows HashMap iteration and is unspecified.
     */
    public List<String> getValueNames() {
        return new ArrayList<String>(valuesMap.keySet());
    }

    public void setTestUrl(URL testUrl) {
        this.testUrl = testUrl;
    }

    public URL getTestUrl() {
        return testUrl;
    }

    public void setMinimumVersion(VersionNumber ver) {
        minimumVersion = ver;
    }

    public VersionNumber getMinimumVersion() {
        return minimumVersion;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    public String getStudentId() {
        return studentId;
    }

    public void setStudentDob(String studentDob){
        this.studentDob = studentDob;
    }

    public String getStudentDob(){
        return studentDob;
    }

    public void setStudentGender(String studentGender){
        this.studentGender = studentGender;        
    }

    public String getStudentGender(){
        return studentGender;
    }

    public void setStudentGrade(String studentGrade){
        this.studentGrade = studentGrade;
    }

    public String getStudentGrade(){
        return studentGrade;
    }

    public void setSchoolName(String school) {
        schoolName = school;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setTeacher(String teacher) {
        this.teacher = teacher;
    }

    public String getTeacher() {
        return teacher;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setPracticeConfigId(String practiceConfig) {
        this.practiceConfigId = practiceConfig;
    }

    public String getPracticeConfigId() {
        return practiceConfigId;
    }

    public String getPracticeConfigFilename(String extension) {
        // Joins the id and the extension with a dot: id 1234 and extension xml give 1234.xml, and
        // a null id gives null.xml through string concatenation.
        return practiceConfigId + "." + extension;
    }

    public void setProctorPassword(String password) {
        this.proctorPassword = password;
    }

    public String getProctorPassword() {
        return proctorPassword;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    public String getStudentName() {
        return studentName;
    }

    public void setForm(String form) {
        this.form = form;
    }

    public String getForm() {
        return form;
    }

    public void setEncryptionKey(String key) {
        encryptionKey = key;
    }

    public String getEncryptionKey() {
        return encryptionKey;
    }

    public void setTestName(String testName) {
        this.testName = testName;
    }

    public String getTestName() {
        return testName;
    }

    public void setContentArea(String contentArea) {
        this.contentArea = contentArea;
    }

    public String getContentArea() {
        return contentArea;
    }

    public void setCipher(SecretKey cipher) {
        // Stored separately from the encryptionKey string; neither setter derives one from the
        // other.
        this.cipher = cipher;
    }

    public SecretKey getCipher() {
        return cipher;
    }

    public void setPracticeConfig(String config) {
        this.practiceConfig = config;
    }

    public String getPracticeConfig() {
        return practiceConfig;
    }

    public void setWorkstationReadiness(String isWorkstationReadiness){
        // Only the text 1, after trimming, counts as true: " 1 " sets true, while "true" or "0"
        // sets false; a null argument throws NullPointerException from trim.
        this.isWorkstationReadiness = (isWorkstationReadiness.trim().equals("1"))? true : false;
    }

    public boolean isWorkstationReadiness(){
        return isWorkstationReadiness;
    }

    public boolean isCat() {
        return isCat;
    }

    public void setCat(boolean cat) {
        isCat = cat;
    }

     /**
      * Read through a get-prefixed name rather than an is-prefixed one, unlike the other two
      * boolean properties.
      */
     public boolean getRandomizeFixedForm() {
        return this.randomizeFixedForm;
    }

    public void setRandomizeFixedForm(boolean randomizeFixedForm) {   
        this.randomizeFixedForm = randomizeFixedForm;
    }
}
