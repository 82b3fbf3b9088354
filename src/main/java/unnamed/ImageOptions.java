package unnamed;

/**
 * Options of GlideImageLoader: an image shown with options is cropped to a circle.
 */
public class ImageOptions {
}
