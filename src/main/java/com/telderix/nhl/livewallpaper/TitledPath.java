package com.telderix.nhl.livewallpaper;

/**
 * A team or background entry read from teams.xml or bgs.xml: its name, which is also its
 * selection key, and the asset path of its image.
 */
public class TitledPath {

	private String name;
	private String imgPath;

	public String getName() {
		return name;
	}

	public String getImgPath() {
		return imgPath;
	}
}
