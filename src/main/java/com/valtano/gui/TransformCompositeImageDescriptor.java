package com.valtano.gui;

import org.eclipse.jface.resource.CompositeImageDescriptor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;

/**
 * Composite image descriptor that draws the given images on top of each
 * other, optionally at given positions.
 */
public class TransformCompositeImageDescriptor extends
    CompositeImageDescriptor
{

  /**
   * 100 asks for image data at 100% scale.
   */
  private static final int DEFAULT_ZOOM_LEVEL = 100;
  /**
   * With the varargs constructor the result is 16x16 and every image is drawn at (0, 0).
   */
  private static final Point ICON_16_16 = new Point(16, 16);
  private Point size;
  private CachedImageDataProvider[] imageDataCache;
  private ImageDescriptor[] imageDescriptors;
  private Point[] positions;

  /**
   * Default constructor for this class.
   * 
   * @param descriptors the array of image descriptors to draw
   */
  public TransformCompositeImageDescriptor(ImageDescriptor... descriptors)
  {
    imageDescriptors = descriptors;
    size = ICON_16_16;
  }

  /**
   * Extended constructor for this class.
   * 
   * @param size the size of the resulting image.
   * @param descriptors the array of image descriptors to draw.
   * @param positions the array of positions relative to top left ( 0, 0 ) where
   *          the images will be drawn.
   */
  public TransformCompositeImageDescriptor(Point size,
      ImageDescriptor[] descriptors, Point[] positions)
  {
    // When positions is given, it must have at least as many entries as descriptors.
    this.size = size;
    imageDescriptors = descriptors;
    this.positions = positions;
  }

  @Override
  protected void drawCompositeImage(int width, int height)
  {
    // Providers are built once on first draw; descriptors cannot change afterwards.
    if (imageDataCache == null)
      imageDataCache = getImageDataCache(imageDescriptors);

    for (int i = 0; i < imageDataCache.length; i++)
    {
      final CachedImageDataProvider imageDataProvider = imageDataCache[i];
      int ox = positions != null ? positions[i].x : 0;
      int oy = positions != null ? positions[i].y : 0;
      drawImage(imageDataProvider, ox, oy);
    }
  }

  /**
   * Nothing in this class calls this method.
   */
  private ImageData[] getImageDataArray(ImageDescriptor[] descriptors)
  {
    final ImageData[] imageData = new ImageData[descriptors.length];
    for (int i = 0; i < descriptors.length; i++)
    {
      imageData[i] = descriptors[i].getImageData(DEFAULT_ZOOM_LEVEL);
    }
    return imageData;
  }

  private CachedImageDataProvider[] getImageDataCache(
      ImageDescriptor[] descriptors)
  {
    final CachedImageDataProvider[] cache = new CachedImageDataProvider[descriptors.length];
    for (int i = 0; i < descriptors.length; i++)
    {
      cache[i] = createCachedImageDataProvider(descriptors[i]);
    }
    return cache;
  }

  @Override
  protected Point getSize()
  {
    return size;
  }

}
