/*
 * Serializable holder for one welcome page's background and nav image resource ids and whether it
 * is the last page.
 */
package com.norravia.welcome;

import java.io.Serializable;

public class WelBean implements Serializable {

	public int navId;
	public int backGroundId;
	public boolean isEnd;

	public WelBean(int backGroundId, int navId, boolean isEnd) {
		this.backGroundId = backGroundId;
		this.navId = navId;
		this.isEnd = isEnd;
	}

}
