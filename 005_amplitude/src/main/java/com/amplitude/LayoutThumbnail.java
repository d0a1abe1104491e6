/*
 * Records a Compose layer's draw modifiers into Pictures at 40% scale when it is built, then
 * replays them into a thumbnail on render and keeps the encoded result. The constructor walks the
 * modifier chain once. It carries alpha through graphics layers and records each draw node into
 * its own Picture, along with that node's top-left in the parent. render draws every picture
 * offset from the layer pivot. It uses a RenderNode and ImageReader when a picture needs hardware
 * acceleration on API 29+, and a pooled software bitmap otherwise. Pictures are cleared after
 * every attempt, so later calls only return the cached string, which stays null if the first
 * attempt failed.
 */
package com.amplitude;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.HardwareRenderer;
import android.graphics.Picture;
import android.graphics.PorterDuff;
import android.graphics.RenderNode;
import android.hardware.HardwareBuffer;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;

import androidx.compose.ui.geometry.Offset;
import androidx.compose.ui.geometry.Rect;
import androidx.compose.ui.graphics.AndroidCanvas_androidKt;
import androidx.compose.ui.graphics.GraphicsLayerScope;
import androidx.compose.ui.layout.LayoutCoordinatesKt;
import androidx.compose.ui.node.DrawModifierNode;

import java.util.ArrayList;

public final class LayoutThumbnail implements BitmapRendering {
   public final String key;
   public final int width;
   public final int height;
   /**
    * Packed Compose Offset, with two floats in one long. It is subtracted from each picture's
    * top-left so that drawing starts at the layer's own origin.
    */
   public final long pivot;
   public final int thumbWidth;
   public final int thumbHeight;
   public final ArrayList pictures;
   /**
    * Cached output of render; it is null until a render succeeds.
    */
   public String encodedBitmap;

   public LayoutThumbnail(LayerData layer, LoggerWrapper logger) {
      this.key = layer.key;
      this.width = layer.width;
      this.height = layer.height;
      this.pivot = layer.pivot;
      // The thumbnail is 40% of the layer, truncated: a 100x51 layer gives 40x20.
      this.thumbWidth = (int)((float)this.width * 0.4F);
      this.thumbHeight = (int)((float)this.height * 0.4F);
      this.pictures = new ArrayList();
      // A layer that scales down to zero width or height records nothing, so render finds no
      // pictures and returns null.
      if (this.thumbWidth > 0 && this.thumbHeight > 0) {
         // Running alpha. Each graphics layer passed multiplies into it, so it only affects draw
         // nodes that come later in the chain.
         float alpha = layer.alpha;
         ArrayList chain = layer.modifierChain;
         int size = chain.size();

         for (int index = 0; index < size; index++) {
            ModifierNodeData nodeData = (ModifierNodeData)chain.get(index);
            DrawModifierNode drawNode = nodeData.drawNode;
            ModifierData modifierData = nodeData.modifierData;
            if (drawNode != null) {
               Rect bounds = LayoutCoordinatesKt.boundsInParent(modifierData.modifierInfo.getCoordinates());
               // Each recording is the node's bounds in the parent, scaled by the same 0.4 factor.
               int recordWidth = (int)((float)(bounds.getRight() - bounds.getLeft()) * 0.4F);
               int recordHeight = (int)((float)(bounds.getBottom() - bounds.getTop()) * 0.4F);
               ArrayList pictures = this.pictures;
               Picture picture = new Picture();
               Canvas recordingCanvas;
               // Masked layers record through a MaskingCanvas that wraps the Picture's canvas.
               if (layer.masked) {
                  recordingCanvas = new MaskingCanvas(picture.beginRecording(recordWidth, recordHeight));
               } else {
                  recordingCanvas = picture.beginRecording(recordWidth, recordHeight);
               }

               androidx.compose.ui.graphics.Canvas composeCanvas = AndroidCanvas_androidKt.Canvas(recordingCanvas);
               // The draw scope keeps the unscaled bounds size, and the 0.4 canvas scale fits the
               // full-size drawing into the smaller recording.
               ThumbnailDrawScope drawScope = new ThumbnailDrawScope(new DrawParams(layer.density, layer.layoutDirection, composeCanvas, bounds.getSize_NH_jbRc()));
               // Multiplies the scope's alpha by the alpha gathered from earlier graphics layers.
               drawScope.alpha *= alpha;
               composeCanvas.scale(0.4F, 0.4F);

               // A failing draw node is logged, and its partial recording is still ended and kept,
               // so the remaining nodes are still recorded.
               try {
                  drawNode.draw(drawScope);
               } catch (Throwable e) {
                  logger.errorLazily(new RenderFailed(e));
               }

               picture.endRecording();
               // topLeft keeps the node's position in the parent, which render uses to place this
               // picture.
               pictures.add(new PictureData(picture, bounds.getTopLeft_F1C5BW0()));
            } else {
               // Nodes without a draw node only contribute their graphics layer alpha, if they
               // have one.
               GraphicsLayerScope graphicsLayer = modifierData.graphicsLayer;
               if (graphicsLayer != null) {
                  alpha = graphicsLayer.getAlpha() * alpha;
               }
            }
         }

      }
   }

   @Override
   public final String render(PixelCopyCapturer capturer, LoggerWrapper logger) {
      Bitmap bitmap = null;

      try {
         // Work happens only when nothing is cached and pictures remain; otherwise the cached
         // value, possibly null, is returned as is.
         if (this.encodedBitmap == null && !this.pictures.isEmpty()) {
            boolean needsHardware = false;
            // requiresHardwareAcceleration is only checked from API 29, so older devices always
            // take the software path.
            if (Build.VERSION.SDK_INT >= 29) {
               int size = this.pictures.size();
               for (int index = 0; index < size; index++) {
                  if (((PictureData)this.pictures.get(index)).picture.requiresHardwareAcceleration()) {
                     needsHardware = true;
                     break;
                  }
               }
            }

            if (needsHardware) {
               // Pictures needing hardware acceleration are drawn through a RenderNode into an ImageReader surface.
               logger.debugLazily(new HardwareAccelerationMessage(this));
               // The RenderNode is sized to the thumbnail and records all pictures before it is
               // drawn off-screen.
               RenderNode node = new RenderNode(this.key);
               node.setPosition(0, 0, this.thumbWidth, this.thumbHeight);
               Canvas canvas = node.beginRecording();
               int size = this.pictures.size();

               for (int index = 0; index < size; index++) {
                  PictureData pictureData = (PictureData)this.pictures.get(index);
                  // save, with restoreToCount in finally, keeps each picture's translation from
                  // carrying over to the next.
                  int save = canvas.save();

                  try {
                     // Places the picture relative to the pivot at 0.4 scale: a top-left of
                     // (50,30) with pivot (10,10) gives (16,8).
                     long offset = Offset.times_tuRUvjQ(Offset.minus_MK_Hz9U(pictureData.topLeft, this.pivot), 0.4F);
                     // The high 32 bits of the packed Offset hold x's float bits, and the low 32
                     // bits hold y's.
                     canvas.translate(Float.intBitsToFloat((int)(offset >> 32)), Float.intBitsToFloat((int)(offset & 0xffffffffL)));
                     canvas.drawPicture(pictureData.picture);
                  } finally {
                     canvas.restoreToCount(save);
                  }
               }

               node.endRecording();
               HardwareBuffer buffer = null;
               Image image = null;
               ImageReader reader = null;
               HardwareRenderer renderer = null;

               try {
                  // Single-image reader of thumbnail size. Its buffers can be GPU render targets
                  // and sampled images, so the frame can be wrapped as a Bitmap.
                  reader = ImageReader.newInstance(this.thumbWidth, this.thumbHeight, 1, 1, HardwareBuffer.USAGE_GPU_SAMPLED_IMAGE | HardwareBuffer.USAGE_GPU_COLOR_OUTPUT);
                  HardwareRenderer newRenderer = new HardwareRenderer();
                  newRenderer.setSurface(reader.getSurface());
                  newRenderer.setContentRoot(node);
                  // setWaitForPresent(true) makes syncAndDraw block until the frame reaches the
                  // reader's surface, so acquireNextImage can return it.
                  newRenderer.createRenderRequest().setWaitForPresent(true).syncAndDraw();
                  renderer = newRenderer;
                  image = reader.acquireNextImage();
                  // A missing image, buffer or bitmap throws; the outer catch logs it, clears the
                  // pictures and returns the still-null cache.
                  if (image == null) {
                     throw new RuntimeException("No Image");
                  }

                  HardwareBuffer hardwareBuffer = image.getHardwareBuffer();
                  if (hardwareBuffer == null) {
                     throw new RuntimeException("No HardwareBuffer");
                  }

                  buffer = hardwareBuffer;
                  Bitmap hardwareBitmap = Bitmap.wrapHardwareBuffer(hardwareBuffer, null);
                  if (hardwareBitmap == null) {
                     throw new RuntimeException("Create Bitmap Failed");
                  }

                  this.encodedBitmap = BitmapEncoder.encode(hardwareBitmap);
               } finally {
                  // The finally releases whatever was acquired, whether encoding succeeded or not,
                  // and discards the node's display list last.
                  if (buffer != null) {
                     buffer.close();
                  }

                  if (image != null) {
                     image.close();
                  }

                  if (renderer != null) {
                     renderer.destroy();
                  }

                  if (reader != null) {
                     reader.close();
                  }

                  node.discardDisplayList();
               }
            } else {
               logger.debugLazily(new RenderStarted(this));
               // The software path borrows a bitmap from the capturer; it goes back to the pool
               // after a normal return.
               bitmap = capturer.obtainBitmap(this.thumbWidth, this.thumbHeight);
               Canvas canvas = new Canvas(bitmap);
               int size = this.pictures.size();

               for (int index = 0; index < size; index++) {
                  PictureData pictureData = (PictureData)this.pictures.get(index);
                  int save = canvas.save();

                  try {
                     long offset = Offset.times_tuRUvjQ(Offset.minus_MK_Hz9U(pictureData.topLeft, this.pivot), 0.4F);
                     // Same pivot-relative 0.4 offset as in the hardware path, unpacked from the
                     // high and low 32 bits.
                     canvas.translate(Float.intBitsToFloat((int)(offset >> 32)), Float.intBitsToFloat((int)(offset & 0xffffffffL)));
                     canvas.drawPicture(pictureData.picture);
                  } finally {
                     canvas.restoreToCount(save);
                  }
               }

               this.encodedBitmap = BitmapEncoder.encode(bitmap);
               // Clears the bitmap to transparent after encoding, so it goes back to the pool
               // blank.
               canvas.drawColor(0, PorterDuff.Mode.CLEAR);
            }
         }
      } catch (Throwable e) {
         try {
            // The error is logged through CanvasOps, and the finally clears the pictures even if
            // logging throws.
            logger.errorWithThrowable(e, CanvasOps.INSTANCE);
         } finally {
            this.pictures.clear();
         }

         return this.encodedBitmap;
      }

      // Dropping the pictures after each attempt means render never redraws; later calls only
      // return the cache.
      this.pictures.clear();
      // bitmap is only non-null when the software path ran.
      if (bitmap != null) {
         ((BitmapPool)capturer.bitmapPool.getValue()).release(bitmap);
      }

      return this.encodedBitmap;
   }
}
