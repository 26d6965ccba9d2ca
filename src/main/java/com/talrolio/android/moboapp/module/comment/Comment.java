/*
 * Serializable record of one comment as read from the server reply: ids, author name, posting
 * time, image links, text, and up and down vote counts.
 */
package com.talrolio.android.moboapp.module.comment;

import java.io.Serializable;
import java.util.Date;

public class Comment implements Serializable {
	private static final long serialVersionUID = 1L;
    public String commentId;
    public String userId;
    public String nodeId;
    public String userName;
    public Date time;
    public String url;
    public String text;
    public int good;
    public int bad;
}
