package unnamed;

/** A place: imageLocalPath, latitude, longitude, locationName. */
public class GeoContent extends MessageContent {
}
