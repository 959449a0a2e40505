package com.htc.lib2.opensense.social;

import android.os.Parcel;
import android.os.Parcelable;

final class SocialPluginResponseCreator
  implements Parcelable.Creator
{
  public SocialPluginResponse fromParcel(Parcel parcel)
  {
    return new SocialPluginResponse(parcel);
  }

  public SocialPluginResponse[] createArray(int size)
  {
    return new SocialPluginResponse[size];
  }

  /**
   * The raw Creator interface forces Object returns, so both overrides just forward to the typed
   * SocialPluginResponse methods above.
   */
  @Override
  public Object createFromParcel(Parcel parcel)
  {
    return fromParcel(parcel);
  }

  @Override
  public Object[] newArray(int size)
  {
    return createArray(size);
  }
}
