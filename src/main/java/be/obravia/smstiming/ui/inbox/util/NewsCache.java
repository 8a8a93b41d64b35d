package be.obravia.smstiming.ui.inbox.util;

import be.obravia.smstiming.data.models.Message;

import java.util.Vector;

/**
 * The news loaded so far, in page order. It outlives the news screen, so a reopened list shows
 * them at once; a refresh clears it.
 */
public class NewsCache {

	public static final Vector<Message> newscache = new Vector<Message>();
}
