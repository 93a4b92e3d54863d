/*
 * Holds one user account record, which Gson can read from JSON, and formats either a single user
 * or a list of users as SQL value tuples for an insert. Both formatting overloads read fields
 * through the getters and pass every string through escapeQuotes. They use only their argument,
 * never the instance they are called on. Each tuple lists UserID, UserName, UserEmail, Password,
 * StayLoggedIn, LoginType, LastLoginTime and isPushRegistered, in that order.
 */
package com.alrozo.reallife_exp.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UserItem {


    private int UserID;
    private String UserName;
    private String UserEmail;
    private String Password;
    private int StayLoggedIn;
    private int LoginType;
    /**
     * The seven-argument constructor does not set this, so it stays 0 unless setIsPushRegistered
     * is called or Gson fills it.
     */
    private int isPushRegistered;

    /**
     * Gson maps the JSON key TimeStamp onto this field, so a payload key named LastLoginTime would
     * not fill it.
     */
    @SerializedName("TimeStamp")
    private int LastLoginTime;

    public UserItem() {
    }

    /**
     * Takes every field except isPushRegistered, in the same order the tuple emits them.
     */
    public UserItem(int userID, String userName, String userEmail, String password, int stayLoggedIn, int loginType, int lastLoginTime) {
        UserID = userID;
        UserName = userName;
        UserEmail = userEmail;
        Password = password;
        StayLoggedIn = stayLoggedIn;
        LoginType = loginType;
        LastLoginTime = lastLoginTime;
    }

    // Doubles single quotes so the value can sit inside an SQL string literal
    private static String escapeQuotes(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    public String getBunchInsertionIntoTableValue(UserItem item) {

        // A null item gives null; otherwise a single tuple is built with no separator.
        if(item != null) {

            // Ends with " ) " including a trailing space, unlike the list overload. A null name,
            // email or password becomes the quoted text 'null'. Example: user 3 named O'Neil
            // becomes (3, 'O''Neil', ...).
            String strValue = "(" +
                              item.getUserID() + ", '" +
                              escapeQuotes(item.getUserName()) + "', '" +
                              escapeQuotes(item.getUserEmail()) + "', '" +
                              escapeQuotes(item.getPassword()) + "', " +
                              item.getStayLoggedIn() + ", " +
                              item.getLoginType() + ", " +
                              item.getLastLoginTime() + ", " +
                              item.getIsPushRegistered() + " ) ";


            return strValue;
        }else {
            return null;
        }
    }
    public String getBunchInsertionIntoTableValue(List<UserItem> arrUserItems) {

        // A null or empty list gives null rather than an empty string.
        if(arrUserItems != null && arrUserItems.size() > 0) {
            String strValue = "";
            String strCommaChar = ",";
            for (int i = 0; i < arrUserItems.size(); i++) {
                UserItem item = arrUserItems.get(i);

                // Only the final tuple omits the comma, so the list reads (...),(...) with no
                // trailing separator.
                if (i == arrUserItems.size() - 1) {
                    strCommaChar = "";
                }


                strValue += "(" +
                        item.getUserID() + ", '" +
                        escapeQuotes(item.getUserName()) + "', '" +
                        escapeQuotes(item.getUserEmail()) + "', '" +
                        escapeQuotes(item.getPassword()) + "', " +
                        item.getStayLoggedIn() + ", " +
                        item.getLoginType() + ", " +
                        item.getLastLoginTime() + ", " +
                        item.getIsPushRegistered() + " )" +

                              strCommaChar;
            }
            return strValue;
        }else {
            return null;
        }
    }
    public int getIsPushRegistered() {
        return isPushRegistered;
    }

    public int getLastLoginTime() {
        return LastLoginTime;
    }

    public int getLoginType() {
        return LoginType;
    }

    public String getPassword() {
        return Password;
    }


    public int getStayLoggedIn() {
        return StayLoggedIn;
    }

    public String getUserEmail() {
        return UserEmail;
    }
    public int getUserID() {
        return UserID;
    }

    public String getUserName() {
        return UserName;
    }

    public void setIsPushRegistered(int isPushRegistered) {
        this.isPushRegistered = isPushRegistered;
    }

    public void setLastLoginTime(int LastLoginTime) {
        this.LastLoginTime = LastLoginTime;
    }

    public void setLoginType(int loginType) {
        LoginType = loginType;
    }

    public void setPassword(String password) {
        Password = password;
    }


    public void setStayLoggedIn(int stayLoggedIn) {
        StayLoggedIn = stayLoggedIn;
    }

    public void setUserEmail(String userEmail) {
        UserEmail = userEmail;
    }

    public void setUserID(int userID) {
        UserID = userID;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }
}
