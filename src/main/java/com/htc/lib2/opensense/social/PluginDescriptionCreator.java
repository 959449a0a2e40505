/*
 * Rebuilds PluginDescription objects from a Parcel and allocates arrays of them; the untyped
 * Parcelable.Creator methods delegate to the typed helpers.
 */
package com.htc.lib2.opensense.social;

import android.os.Parcel;
import android.os.Parcelable;

final class PluginDescriptionCreator
  implements Parcelable.Creator
{
  public PluginDescription fromParcel(Parcel parcel)
  {
    return new PluginDescription(parcel);
  }

  public PluginDescription[] createArray(int size)
  {
    return new PluginDescription[size];
  }

  @Override
  public Object createFromParcel(Parcel parcel)
  {
    return fromParcel(parcel);
  }

  @Override
  public Object[] newArray(int size)
  {
    // Returns an array of the given length with every slot null.
    return createArray(size);
  }
}
