/*
 * Finds foreground objects in a photo with one TensorFlow Lite model, groups them into clusters on
 * a fixed 512x512 grid, and erases a chosen cluster with a second, inpainting model. process or
 * selectContour must run first, because they fill labels, inputBitmap, bitmap and the original
 * size that removeObject reads. process returns a preview with the foreground tinted red and a pin
 * on each cluster. removeObject either returns a quick white outline of one cluster or inpaints
 * the mask and pastes the original full-size pixels back wherever the model's mask is zero.
 */
package com.caltefen.photoeditor.imagesegmentation.segmentation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;

import com.caltefen.photoeditor.imagesegmentation.R;

import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

import org.tensorflow.lite.DataType;
import org.tensorflow.lite.Interpreter;
import org.tensorflow.lite.support.common.FileUtil;
import org.tensorflow.lite.support.common.ops.NormalizeOp;
import org.tensorflow.lite.support.image.ImageProcessor;
import org.tensorflow.lite.support.image.TensorImage;
import org.tensorflow.lite.support.tensorbuffer.TensorBuffer;

public class ObjectSegmentationProcessor {

    Context context;

    public ObjectSegmentationProcessor( Context c){
        context=c;
    }

    private Bitmap inputBitmap;
    /**
     * Per-pixel cluster id on the 512x512 grid: 0 is background, -1 is foreground not yet
     * clustered (only during process), and positive values are cluster ids; selectContour fills it
     * with plain 0/1.
     */
    private float[][][][] labels;
    /**
     * Integer centroid of each cluster id, indexed like clustmap; index 0 is unused.
     */
    private int[] clusterX;
    private int[] clusterY;
    /**
     * Full-size source, kept so removeObject can copy untouched original pixels into its result.
     */
    private Bitmap bitmap;
    private int originalWidth;
    private int originalHeight;

    /**
     * Returns the tinted preview scaled back to the source size, or null when no foreground pixel
     * was found, including when the model fails to load and its output stays all zeros.
     */
    public Bitmap process(Bitmap bitmap) {

        this.bitmap=bitmap;
        inputBitmap=bitmap;
        originalWidth=bitmap.getWidth();
        originalHeight=bitmap.getHeight();
        inputBitmap=Bitmap.createScaledBitmap(inputBitmap,512, 512, true);
        // The 513x513 copy is only the model input; labels and the preview stay on the 512 grid.
        Bitmap modelInput=Bitmap.createScaledBitmap(inputBitmap, 513, 513, true);

        TensorImage image = new TensorImage(DataType.FLOAT32);
        // NormalizeOp computes (v - 127.5) / 127.5, so channel 0 becomes -1 and 255 becomes 1.
        ImageProcessor imageProcessor =
                new ImageProcessor.Builder()
                        .add(new NormalizeOp(127.5f, 127.5f))
                        .build();
        image.load(modelInput);
        TensorImage tImage = imageProcessor.process(image);
        TensorBuffer outputFeature0Buffer = TensorBuffer.createFixedSize(new int[]{1,513, 513, 1}, DataType.FLOAT32);
        MappedByteBuffer tfliteModel;
        Interpreter interpreter = null;
        try {
            tfliteModel = FileUtil.loadMappedFile(context, "dlv3-512q.tflite");
            interpreter = new Interpreter(tfliteModel);
        } catch (IOException e) {
            Log.e("tfliteSupport", "Error reading model", e);
        }

        if (interpreter != null) {
            interpreter.setNumThreads(1);
            interpreter.run(tImage.getBuffer(), outputFeature0Buffer.getBuffer());
            interpreter.close();
        }

        labels =new float[1][512][512][1];

        Bitmap outputBitmap = Bitmap.createScaledBitmap(inputBitmap, 512, 512, true);
        for (int y = 0; y < 512; y++) {
            for (int x = 0; x < 512; x++) {
                // Dividing by about 512/513 stretches the 512 grid onto the 513 model grid; x =
                // 256 gives 256.5, truncated to 256, and the index below is row-major with 513 per
                // row.
                int inputX = (int)((float)x/0.9980507f);
                int inputY = (int)((float)y/0.9980507f);
                float r = outputFeature0Buffer.getFloatValue(inputY*513+inputX);
                // A positive score counts as foreground: the preview pixel gets full red and the
                // label becomes -1, awaiting a cluster.
                if (r > 0){
                    int color  = outputBitmap.getPixel(x,y);
                    outputBitmap.setPixel(x,y,Color.rgb(255, Color.green(color),Color.blue(color)));
                    labels[0][y][x][0] = -1;
                }else{
                    labels[0][y][x][0] = 0;
                }
            }
        }

        //cluster
        int[][] clustmap =new int[1024][3];
        int nclust = 0;
        for (int x = 0; x < 512; x++) {
            for (int y = 0; y < 512; y++){
                if (labels[0][y][x][0] == -1) {
                    int selected_clust = -1;
                    // Joins the seed to any cluster within two pixels, so small gaps do not split
                    // an object; break leaves only the y1 loop, so a later column in the window
                    // can replace the choice.
                    for (int x1 = x-2; x1<=x+2;x1++)
                        for (int y1 = y-2; y1<=y+2;y1++)
                            if ((x1 >= 0) && (x1 < 512) && (y1 >= 0) && (y1 < 512) && (labels[0][y1][x1][0] > 0)){
                                selected_clust = (int)labels[0][y1][x1][0];
                                break;
                            }
                    if (selected_clust == -1){
                        // New ids stop growing at 1000, keeping every id inside the 1024 rows.
                        if (nclust < 1000)
                            nclust+=1;
                        clustmap[nclust][0] = 0;
                        clustmap[nclust][1] = 0;
                        clustmap[nclust][2] = 0;
                        selected_clust = nclust;
                    }

                    // add the seed pixel to the cluster
                    clustmap[selected_clust][0]++;
                    clustmap[selected_clust][1]+=x;
                    clustmap[selected_clust][2]+=y;

                    // The seed is labeled before it is queued, so the -1 test below never adds it
                    // again.
                    labels[0][y][x][0] = selected_clust;
                    Queue<int[]> xyq = new LinkedList<int[]>();

                    int[] xy = new int[2];
                    xy[0] = x;
                    xy[1] = y;
                    xyq.add(xy);

                    // flood fill the connected unlabeled pixels
                    while (!xyq.isEmpty()){
                        xy = xyq.poll();
                        for (int i = xy[0]-1; i <= xy[0]+1; i++)
                            for (int j = xy[1]-1; j <= xy[1]+1; j++){
                                if ((i >= 0) && (i < 512) && (j >= 0) && (j < 512) && (labels[0][j][i][0] == -1f)) {
                                    clustmap[selected_clust][0]++;
                                    clustmap[selected_clust][1]+=i;
                                    clustmap[selected_clust][2]+=j;
                                    labels[0][j][i][0] = selected_clust;
                                    xy = new int[2];
                                    xy[0] = i;
                                    xy[1] = j;
                                    xyq.add(xy);
                                }
                            }
                    }
                }
            }
        }

        clusterX= new int[1024];
        clusterY= new int[1024];

        int max_pix = 0;
        // Centroids are integer means: pixels at x = 10, 11 and 12 give 33 / 3 = 11.
        for (int k = 1;k <= nclust;k++){
            if (clustmap[k][0] > max_pix)
                max_pix = clustmap[k][0];

            clusterX[k] = clustmap[k][1]/clustmap[k][0];
            clusterY[k] = clustmap[k][2]/clustmap[k][0];
        }

        // merge small clusters into the nearest large one
        for (int k = 1;k <= nclust;k++){
            // Integer threshold: with max_pix = 1234 a cluster below 123 pixels is merged. The
            // largest cluster always passes, so some large cluster is found when max_pix is
            // positive; distance is the centroid distance truncated to int.
            if (clustmap[k][0] < max_pix/10){
                int min_d = 512*512;
                int merge_clust = 0;
                for (int k1 = 1; k1<= nclust;k1++){
                    if (clustmap[k1][0] >= max_pix/10){
                        int d = (int) Math.sqrt((clusterY[k]-clusterY[k1])*(clusterY[k]-clusterY[k1])+(clusterX[k]-clusterX[k1])*(clusterX[k]-clusterX[k1]));
                        if (d < min_d){
                            min_d = d;
                            merge_clust = k1;
                        }
                    }
                }
                // Only the count moves; the merged cluster's zero count is what makes the pin loop
                // skip it, and the target keeps its old centroid.
                clustmap[merge_clust][0]+=clustmap[k][0];
                clustmap[k][0] = 0;
                for (int x = 0; x < 512; x++)
                    for (int y = 0; y < 512; y++)
                    {
                        if (labels[0][y][x][0] == k)
                            labels[0][y][x][0] = merge_clust;
                    }
            }
        }


        Canvas canvas = new Canvas(outputBitmap);

        Bitmap pin = BitmapFactory.decodeResource(context.getResources(), R.drawable.b_remove_object);
        pin= Bitmap.createScaledBitmap(pin,32, 32, true);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        int selected_clust = 0;


        Log.e("tfliteSupport", "nclust = "+nclust);
        // Each pin is shifted by 16, half its 32-pixel size, to centre it on the centroid, clamped
        // at the top and left edges only.
        for (int k = 1;k <= nclust;k++){
            if (clustmap[k][0]>0){
                int y = clusterY[k]-16;
                int x = clusterX[k]-16;
                if (y<0) y = 0;
                if (x<0) x = 0;
                canvas.drawBitmap(pin, x, y, paint);
                Log.e("tfliteSupport", "cluster ok ("+clustmap[k][0]+" pix)"+", id="+k);
                if (selected_clust == 0){
                    selected_clust = k;
                    Log.e("tfliteSupport", "selected_clust = "+selected_clust);
                }
            }
        }
        if (nclust==0)return null;
        outputBitmap = Bitmap.createScaledBitmap(outputBitmap, originalWidth,originalHeight, true);

        return outputBitmap;
    }


    /**
     * With selectAtPoint, x and y are in source pixels; fast returns just the selection outline,
     * otherwise the chosen mask is inpainted. Without selectAtPoint labels are passed as the mask
     * as they stand.
     */
    public Bitmap removeObject(float x, float y, boolean selectAtPoint, boolean fast){

        if (labels == null) return inputBitmap;
        float[][][][] inpaintMask = labels;

        if (selectAtPoint){
            // Maps the tap onto the grid: with a 1024-pixel-wide source, x = 300 becomes 300 / 2 =
            // 150.
            x = (int) (x/((float)originalWidth/512.0f));
            y = (int) (y/((float)originalHeight/512.0f));
            // Tapping background gives id 0, so the mask ends up empty.
            float selected_clust = labels[0][(int)y][(int)x][0];
            inpaintMask = new float[1][512][512][1];

            Bitmap selection = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);

            Log.e("tfliteSupport", "selected_clust = "+selected_clust);
            for (int i = 0; i < 512; i++)
                for (int j = 0; j < 512; j++)
                    if (labels[0][j][i][0]>0){
                        if (labels[0][j][i][0]==selected_clust){
                            // The mask is binary, 1 for the chosen cluster and 0 elsewhere, which
                            // is the form the inpainting model takes; labels keep every cluster
                            // for later taps.
                            inpaintMask[0][j][i][0] = 1f;
                            // Each selected pixel and its four neighbours are painted white on an
                            // otherwise transparent bitmap, thickening thin regions; the edge
                            // checks keep the neighbours inside 0..511.
                            if (fast){
                                selection.setPixel(i,j,Color.WHITE);
                                if (i>0)
                                    selection.setPixel(i-1,j,Color.WHITE);
                                if (j>0)
                                    selection.setPixel(i,j-1,Color.WHITE);
                                if (i<511)
                                    selection.setPixel(i+1,j,Color.WHITE);
                                if (j<511)
                                    selection.setPixel(i,j+1,Color.WHITE);
                            }
                        }
                    }

            // Fast mode returns before any model is loaded, so the labels and inputBitmap stay as
            // they are.
            if (fast){
                return selection;
            }
        }


        TensorImage image = new TensorImage(DataType.FLOAT32);
        // No NormalizeOp here, so the inpainting model receives raw 0..255 values.
        image.load(inputBitmap);

        // Output shapes: the 512x512 RGB image, a 32x32x1024 feature map, and a 512x512 mask; the
        // map keys below must match the model's output order.
        TensorBuffer outputFeature0Buffer = TensorBuffer.createFixedSize(new int[]{1,512, 512, 3}, DataType.FLOAT32);
        TensorBuffer outputFeature1Buffer = TensorBuffer.createFixedSize(new int[]{1, 32, 32, 1024}, DataType.FLOAT32);
        TensorBuffer outputFeature2Buffer = TensorBuffer.createFixedSize(new int[]{1,512, 512}, DataType.FLOAT32);
        MappedByteBuffer tfliteModel;
        Interpreter interpreter = null;

        try {
            tfliteModel = FileUtil.loadMappedFile(context, "i3f16.tflite");
            interpreter = new Interpreter(tfliteModel);
        } catch (IOException e) {
            Log.e("tfliteSupport", "Error reading model", e);
        }


        Object[] inputArray = {image.getBuffer(), inpaintMask};

        Map<Integer, Object> outputMap = new HashMap<>();
        outputMap.put(0, outputFeature0Buffer.getBuffer());
        outputMap.put(1, outputFeature1Buffer.getBuffer());
        outputMap.put(2, outputFeature2Buffer.getBuffer());

        if (interpreter!=null) {
            Log.e("tfliteSupport", "model ok");
            interpreter.setNumThreads(1);
            interpreter.runForMultipleInputsOutputs(inputArray, outputMap);
            interpreter.close();

            Log.e("tfliteSupport", "forward completed");
            for (int i = 0; i < 512; i++){
                for (int j = 0; j < 512; j++){
                    // Row-major, three channels per pixel: i = 10, j = 2 gives 2 * 1536 + 30 =
                    // 3102 for red.
                    int pos0 = j*512*3+i*3;
                    int pos1 = pos0+1;
                    int pos2 = pos1+1;
                    int r = outputFeature0Buffer.getIntValue(pos0);
                    int g = outputFeature0Buffer.getIntValue(pos1);
                    int b = outputFeature0Buffer.getIntValue(pos2);
                    // inputBitmap is overwritten with the inpainted image, so a later removeObject
                    // call starts from this result.
                    inputBitmap.setPixel(i,j,Color.rgb(r,g,b));
                }
            }

            Bitmap result=Bitmap.createScaledBitmap(inputBitmap, originalWidth, originalHeight, true);

            // keep the original pixels outside the inpainted mask
            for (int i = 0; i < originalWidth; i++){
                for (int j = 0; j < originalHeight; j++){
                    int x1 = (int)((float)i/((float) originalWidth /512.0f));
                    int y1 = (int)((float)j/((float) originalHeight /512.0f));
                    float mask = outputFeature2Buffer.getFloatValue(y1*512+x1);
                    if (mask==0){
                        int color = bitmap.getPixel(i,j);
                        result.setPixel(i,j,color);
                    }
                }
            }
            return result;
        }
        // Reached only when the inpainting model fails to load.
        return inputBitmap;

    }

    /**
     * Replaces all state from the given bitmap and builds a 0/1 mask from the contour image; if no
     * pixel qualifies it returns the given bitmap, otherwise the full inpainting result.
     */
    public Bitmap selectContour(Bitmap bitmap, Bitmap contourBitmap) {

        Log.d("dddd","sb = "+bitmap.getWidth()+", "+bitmap.getHeight());
        Log.d("dddd","cb = "+contourBitmap.getWidth()+", "+contourBitmap.getHeight());
        this.bitmap = bitmap;
        originalWidth=bitmap.getWidth();
        originalHeight=bitmap.getHeight();

        labels =new float[1][512][512][1];
        inputBitmap = Bitmap.createScaledBitmap(bitmap,512,512,true);
        contourBitmap = Bitmap.createScaledBitmap(contourBitmap,512,512,true);

        boolean ok = false;
        for (int i = 0; i < 512; i++)
            for (int j = 0; j < 512; j++)
            {
                int color = contourBitmap.getPixel(i,j);

                // Only pixels whose red is exactly 244 after scaling count, so colours blended by
                // the filtered resize at the contour's edges may be missed.
                if (Color.red(color)==244){
                    labels[0][j][i][0] = 1f;
                    ok = true;
                }
                else labels[0][j][i][0] = 0;
            }

        // Coordinates are ignored here because selectAtPoint is false and the labels serve
        // directly as the mask.
        if (ok)
            return removeObject(0,0,false,false);
        return bitmap;
    }
}
