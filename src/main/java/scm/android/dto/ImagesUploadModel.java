/*
 * Collects image entries to upload for one sample, each with an id, module, number, folder path
 * and kind. setImages builds the folder path from the module's base directory, the sample key and
 * an optional subfolder. The path builder also records the image kind in a field that setImages
 * copies straight after, so the path must be built before the kind is read.
 */
package scm.android.dto;

import java.util.ArrayList;

import scm.android.activity.AddSamplesActivity;
import scm.android.activity.FormsActivity;
import scm.android.activity.LoadResultActivity;

public class ImagesUploadModel {
    private String imageModelType;
    public  String refjsonObject;
    /**
     * Grows by one entry per setImages call and is never cleared in this class.
     */
    public ArrayList<ImageModel> imagesPaths = new ArrayList<>();
    public int sampleKey;

    public ArrayList<ImageModel> getImagesPath() {
        return imagesPaths;
    }

    public void setImages(int id,String module, int sampleKey, String imageName, boolean isAnalyte, int imageNo) {

        ImageModel imageModel = new ImageModel();
        imageModel.setImageModule(module);
        imageModel.setImageId(id);
        // getImagePath must run before the next line because it sets imageModelType, which
        // setImageType then copies.
        imageModel.setImagePath(getImagePath(module, sampleKey, imageName, isAnalyte));
        imageModel.setImageType(imageModelType);
        imageModel.setImageNo(imageNo);
        imagesPaths.add(imageModel);
    }

    public int getSampleKey() {
        return sampleKey;
    }

    public void setSampleKey(int sampleKey) {
        this.sampleKey = sampleKey;
    }

    public String getRefNo() {
        return refjsonObject;
    }

    public void setRefNo(String refNo) {
        this.refjsonObject = refNo;
    }

    public String getImageName(String imageName){
        return imageName;
    }
    /**
     * For example module "FORMS", key 42 and image name "null" give
     * FormsActivity.SCMobileImagesPath + "/42" with kind Sample, while any other name with
     * isAnalyte true gives that path plus "/Analytes" with kind Analyte. An unrecognised module
     * adds no base, so the path starts with the key.
     */
    private String getImagePath(String module,int sampleKey,String imageName,boolean isAnalyte) {

        StringBuilder stringBuilder = new StringBuilder();

        if (module.equals("TASKS")) {
            stringBuilder.append(LoadResultActivity.SCMobileImagesPath).append('/');

        } else if (module.equals("FORMS")) {
            stringBuilder.append(FormsActivity.SCMobileImagesPath).append('/');
        } else if (module.equals("RETEST")) {
            stringBuilder.append(LoadResultActivity.SCMobileImagesPathRetest).append('/');

        } else if (module.equals("ADDSAMPLE")) {
            stringBuilder.append(AddSamplesActivity.SCMobileImagesPath).append('/');
        }

         stringBuilder.append(sampleKey);
        imageModelType = "Sample";
        // The check is against the literal text "null", not a null reference; the image name only
        // picks the subfolder and is never appended to the path.
        if(!imageName.equals("null")){
            if(isAnalyte){
                stringBuilder.append('/').append("Analytes");
                imageModelType = "Analyte";
            }else {
                stringBuilder.append('/').append("CorrectiveAction");
                imageModelType = "CorrectiveAction";
            }

        }

        return stringBuilder.toString();
    }
    public class ImageModel {
        public int imageId,imageNo;
        public String imagePath;
        public String imageType;
        public String imageModule;
        public String getImageModule() {
            return imageModule;
        }

        public void setImageModule(String imageModule) {
            this.imageModule = imageModule;
        }

        public int getImageNo() {
            return imageNo;
        }

        public void setImageNo(int imageNo) {
            this.imageNo = imageNo;
        }



        public int getImageId() {
            return imageId;
        }

        public void setImageId(int imageId) {
            this.imageId = imageId;
        }

        public String getImageType() {
            return imageType;
        }

        public void setImageType(String imageType) {
            this.imageType = imageType;
        }

        public String getImagePath() {
            return imagePath;
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }

    }
}
