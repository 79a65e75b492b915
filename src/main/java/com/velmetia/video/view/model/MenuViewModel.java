/*
 * Holds the data for one menu row: a name, an icon given either as a resource id or as an image
 * URL, and an optional jump URL. Public fields default to empty strings, zero or false, and each
 * constructor fills only its own subset of them.
 */
package com.velmetia.video.view.model;

import java.util.Objects;

public class MenuViewModel {

  public static final int ITEM_TYPE_COMMENT = 0;
  public static final int ITEM_TYPE_USER = 1;

  public String name = "";
  public int imageResourceId;
  public int textColorResourceId = 0;
  public String imgUrl = "";
  public String jumpUrl;
  public int clickId;
  public int unreadCount;
  public boolean showTopDivider = false;
  public boolean showGreyBg = false;
  public int itmeType = ITEM_TYPE_COMMENT;

  public MenuViewModel(int clickId, String name, int imageResourceId) {
    this.clickId = clickId;
    this.name = name;
    this.imageResourceId = imageResourceId;
  }

  public MenuViewModel(int clickId, String name, int imageResourceId, int textColorResourceId) {
    this.clickId = clickId;
    this.name = name;
    this.imageResourceId = imageResourceId;
    this.textColorResourceId = textColorResourceId;
  }

  /**
   * clickId stays at its default of 0 with this constructor.
   */
  public MenuViewModel(String name, int imageResourceId, String jumpUrl) {
    this.name = name;
    this.imageResourceId = imageResourceId;
    this.jumpUrl = jumpUrl;
  }

  public MenuViewModel(int clickId, String name, String imgUrl) {
    // Delegates to the four-argument constructor with a null jumpUrl.
    this(clickId, name, imgUrl, null);
  }

  public MenuViewModel(int clickId, String name, String imgUrl, String jumpUrl) {
    this.clickId = clickId;
    this.name = name;
    this.imgUrl = imgUrl;
    this.jumpUrl = jumpUrl;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    MenuViewModel that = (MenuViewModel) o;
    // Equality uses only name and jumpUrl, so two items that differ only in clickId, icon or
    // unreadCount are equal. hashCode hashes the same two fields, which keeps it consistent with
    // equals.
    return Objects.equals(name, that.name) &&   Objects.equals(jumpUrl, that.jumpUrl);
  }

  @Override
  public int hashCode() {
    return Objects.hash(name, jumpUrl);
  }
}
