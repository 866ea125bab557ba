/*
 * Holds a group's name, conversation id, admin, display picture and creation date as strings. The
 * constructor sets all five, and each can be read or replaced on its own through a getter and
 * setter.
 */
package com.tordavia.android.v.b.groups;

public class Group {
    private String GroupName;
    private String ConversationID;
    private String GroupAdmin;
    private String DisplayPic;
    private String CreationDate;
    /**
     * Arguments run name, conversation id, admin, picture, date; two strings passed in the wrong
     * order would compile silently.
     */
    public Group( String groupName, String conversationID,String groupAdmin,String displayPic,String creationDate) {
        this.GroupName = groupName;
        this.ConversationID = conversationID;
        this.GroupAdmin = groupAdmin;
        this.DisplayPic = displayPic;
        this.CreationDate = creationDate;
    }
    public String getGroupAdmin() {
        return GroupAdmin;
    }

    public void setGroupAdmin(String groupAdmin) {
        GroupAdmin = groupAdmin;
    }

    public String getGroupName() {
        return GroupName;
    }

    public void setGroupName(String groupName) {
        GroupName = groupName;
    }

    public String getConversationID() {
        return ConversationID;
    }

    public void setConversationID(String conversationID) {
        ConversationID = conversationID;
    }

    public String getDisplayPic() {
        return DisplayPic;
    }

    public void setDisplayPic(String displayPic) {
        DisplayPic = displayPic;
    }

    public String getCreationDate() {
        return CreationDate;
    }

    public void setCreationDate(String creationDate) {
        CreationDate = creationDate;
    }
}
