/*
 * Saves a bitmap as a full-size JPEG plus a thumbnail 50dp high in the upload directory,
 * optionally shrinking it and drawing a text stamp in the top-left corner, then records both file
 * names through RegistryDatabase and calls the listener's onFileSaved. The constructor used
 * decides where the record goes: each save method tests localRef, externalRef, primaryId without
 * and with tertiaryId, reference, then templateName in that order, and both the file name and the
 * insert call follow the first one set. saveByPresetName and onClick read the bitmap field that
 * saveImage sets, so a bitmap must have gone through saveImage first. setCallback should run
 * before any save, because the stamp label and the completion notice both come from the callback.
 */
package app.belnovio;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

import app.database.RegistryDatabase;
import app.listeners.SyncListener;
import app.model.WelsaZa;
import app.model.WelsaZaField;
import app.prefs.SessionPreferences;
import app.util.DateUtils;
import app.util.DisplayUtils;
import app.util.FileUtils;

import model2.Project;

import uk.co.lantavio.android.snagmasterlite.R;

/**
 * As a dialog listener, list positions 0, 1 and 2 choose the same shrink divisors as the medium,
 * large and original presets.
 */
public class PhotoSaver implements DialogInterface.OnClickListener{

	private final Context context;
	private final String userId;
	/**
	 * Supplies the username that goes into the stamp text and into every database row.
	 */
	private final SessionPreferences deviceInfo;
	
	/**
	 * The checklist constructor sets this to -1 and the others leave it at 0. saveWithPriority
	 * overwrites it, and every later checklist insert passes whatever value is stored.
	 */
	private int priority;
	/**
	 * Each constructor sets at most one of localRef, externalRef, reference and templateName,
	 * which is what lets the null checks in the save methods pick exactly one branch.
	 */
	private String reference, uploadType, title, description, localRef, externalRef, templateName;
	private SyncListener callback;
	private WelsaZa attachment;
	private app.form3.WelsaZa template;
	/**
	 * primaryId with tertiaryId null keys the checklist record by primaryId. When tertiaryId is
	 * also set, the record is keyed by tertiaryId and secondaryId instead.
	 */
	private Long primaryId, secondaryId, tertiaryId, folderId;
	/**
	 * Set only by saveImage and read only by saveScaled.
	 */
	private Bitmap bitmap;
	
	public PhotoSaver(Context context, String localRef, String userId){
		this.context = context;
		this.deviceInfo = new SessionPreferences(context);
		this.localRef = localRef;
		this.userId = userId;
	}
	
	/**
	 * Routes saves to insertNcrFile through externalRef.
	 */
	public PhotoSaver(Context context, String externalRef, String userId, String externalRef2){
		this.context = context;
		this.deviceInfo = new SessionPreferences(context);
		this.externalRef = externalRef;
		this.userId = userId;
	}
	public PhotoSaver(Context context, Long primaryId, Long folderId, Long secondaryId, Long tertiaryId,
			String userId, String uploadType){
		this.context = context;
		this.deviceInfo = new SessionPreferences(context);
		this.primaryId = primaryId;
		this.secondaryId = secondaryId;
		this.tertiaryId = tertiaryId;
		this.userId = userId;
		// Stays at -1 for checklist saves unless saveWithPriority replaces it.
		this.priority = -1;
		this.folderId = folderId;
		this.uploadType = uploadType;
	}
	
	public PhotoSaver(Context context, WelsaZa attachment, String reference, 
			String title, String description, String userId, String uploadType){
		this.context = context;
		this.deviceInfo = new SessionPreferences(context);
		this.attachment = attachment;
		this.reference = reference;
		this.title = title;
		this.description = description;
		this.userId = userId;
		this.uploadType = uploadType;
	}
	
	/**
	 * The template field set here is required by saveToTemplateStore, which reads its registry
	 * config id.
	 */
	public PhotoSaver(Context context, app.form3.WelsaZa formtemplate, String templateName, 
			String description, String userId, String uploadType){
		this.context = context;
		this.deviceInfo = new SessionPreferences(context);
		this.template = formtemplate;
		this.templateName = templateName;
		this.description = description;
		this.userId = userId;
		this.uploadType = uploadType;
	}
	
	/**
	 * Fixes the height at 50dp in pixels and scales the width by the same factor to keep the
	 * aspect ratio. For example, if dpToPx gives 100, a 4000x3000 image has factor 100/3000 and
	 * becomes 133x100, because the width is truncated to int.
	 */
	private Bitmap makeThumbnail(Bitmap bitmap){
		
		Bitmap thumbnail = null;
		double thumbnailHeight = DisplayUtils.dpToPx(50f, context);
		double scaleFactor = thumbnailHeight / bitmap.getHeight();
		double newThumbnailWidth = (int)(bitmap.getWidth() * scaleFactor);
		thumbnail = Bitmap.createScaledBitmap(bitmap, (int)newThumbnailWidth, 
				(int)thumbnailHeight, true);
		return thumbnail;
	}
	
	/**
	 * Checklist saves use this as a second timestamp for the offset and the display name. It is
	 * taken after the files are named, so it can be later than the time embedded in the file name.
	 */
	private long currentTime(){
		return System.currentTimeMillis();
	}
	
	/**
	 * Walks from the checklist item with id tertiaryId to its checklist and then to that
	 * checklist's config name, giving "<time>-<name>-<secondaryId>". For example, time 1000, name
	 * Walls and secondaryId 7 give "1000-Walls-7". Any lookup that returns null ends in a
	 * NullPointerException.
	 */
	private String buildTemplateFileName(long currentTime){
		RegistryDatabase opsDatabase = new RegistryDatabase(context);
		return currentTime+"-"+opsDatabase.getChecklistConfig(userId, opsDatabase.findChecklist(opsDatabase.getChecklistItem2(tertiaryId).getChecklistId()).getChecklistId()).getChecklistName()+"-"+secondaryId;
	}
	/**
	 * Same lookup as buildTemplateFileName but starts from primaryId and adds no suffix, giving
	 * "<time>-<name>".
	 */
	private String buildPrimaryFileName(long currentTime){
		RegistryDatabase opsDatabase = new RegistryDatabase(context);
		return currentTime+"-"+opsDatabase.getChecklistConfig(userId, opsDatabase.findChecklist(primaryId).getChecklistId()).getChecklistName();
	}
	
	/**
	 * Returns null when there is no upload directory, and also for any type other than 1. Dots in
	 * the built name become dashes, so only the ".jpg" extension keeps a dot. For example, prefix
	 * "th_", time 1000 and localRef "a.b" give "th_1000-nffu-a-b.jpg". Callers pass the same time
	 * for the image and its thumbnail, so the two names differ only by the prefix.
	 */
	private File createImageFile(int type, String namePrefix, long currentTime){

		File mediaStorageDir = FileUtils.getImageUploadDir(context);
		if (mediaStorageDir == null) {
		    return null;
		}
		//assume always image
		String name = "";
		if(localRef != null){
			name = (namePrefix+currentTime+"-nffu-"+localRef).replace(".", "-");
		}else if(externalRef != null){
			name = (namePrefix+currentTime+"-nffu-"+externalRef).replace(".", "-");
		}else if(primaryId != null && tertiaryId == null){
			name = (namePrefix+currentTime+"-nffu-"+primaryId).replace(".", "-");
		}else if(primaryId != null && tertiaryId != null){
			name = (namePrefix+currentTime+"-nffu-"+tertiaryId).replace(".", "-");
		}else if(reference != null){
			name = (namePrefix+currentTime+"-nffu-"+reference).replace(".", "-");
		}else if(templateName != null){
			name = (namePrefix+currentTime+"-nffu-"+templateName).replace(".", "-");
		}
		 File file = null;
		 if(type == 1){
			 file = new File(mediaStorageDir.getPath() + File.separator +
						 name + ".jpg");
		 }
		 return file;
	}
	
	/**
	 * Runs after a failed write as well as after a successful save, so the listener hears of
	 * completion either way. A null callback is skipped.
	 */
	private void notifyDone(){
		if(callback != null){
			callback.onFileSaved();
		}
	}
	/**
	 * scalePercent is a divisor, not a percentage: 2.5 turns 4000x3000 into 1600x1200, while 1
	 * reuses the bitmap without resizing. The thumbnail is cut from the stamped image, so it shows
	 * the stamp too. This path records the upload type as "photo" and not the uploadType field.
	 */
	private void saveScaled(double scalePercent, boolean isNCRPdf){
		Bitmap resized;
		if(scalePercent == 1){
			resized = bitmap;
		}else{
			double newHeight = bitmap.getHeight()/scalePercent;
			double newWidth = bitmap.getWidth()/scalePercent;
			resized = Bitmap.createScaledBitmap(bitmap, (int)newWidth, 
					(int)newHeight, true);
		}
		Bitmap stamped = stampBitmap(resized);
		Bitmap thumbnail = makeThumbnail(stamped);
		long now = new Date().getTime();
		File file = createImageFile(1, "", now);
		File thumbnailFile = createImageFile(1, "th_", now);
		// A failed write returns before any insert, so no record is added for that save.
		try{
			stamped.compress(Bitmap.CompressFormat.JPEG, 100, new FileOutputStream(file));
			thumbnail.compress(Bitmap.CompressFormat.JPEG, 100, new FileOutputStream(thumbnailFile));
		}catch(Exception e){
			e.printStackTrace();
			notifyDone();
			return;
		}

		// Defaults to the naming time. Only the checklist branches replace it with a fresh
		// reading.
		long offset = now;
		RegistryDatabase opsDatabase = new RegistryDatabase(context);
		if(localRef != null){
			// Snag attachments get the fixed display name "New file.jpg", while the other branches
			// pass the generated file name.
			opsDatabase.insertSnagFileAttachment(localRef, deviceInfo.getUsername(), 
					"New file.jpg", file.length(), file.getName(), thumbnailFile.getName(), 
					userId, isNCRPdf);
		}else if(externalRef != null){
			opsDatabase.insertNcrFile(externalRef, deviceInfo.getUsername(), 
					file.getName(), file.length(), file.getName(), thumbnailFile.getName(), 
					userId, isNCRPdf);
		}else if(primaryId != null && tertiaryId == null){
			offset = currentTime();
			opsDatabase.insertChecklistFile(userId , primaryId, null, 
					folderId, null, deviceInfo.getUsername(), file.length(), 
					file.getName(), thumbnailFile.getName(), 
					buildPrimaryFileName(offset), 
					1L, offset, priority, 
					isNCRPdf, "photo");
		}else if(primaryId != null && tertiaryId != null){
			offset = currentTime();
			opsDatabase.insertChecklistFile(userId , null, tertiaryId, 
					folderId, secondaryId, deviceInfo.getUsername(), file.length(), 
					file.getName(), thumbnailFile.getName(), buildTemplateFileName(offset), 
					1L, offset, priority, 
					isNCRPdf, "photo");
		}else if(reference != null){
			opsDatabase.insertWelsaZaFile(attachment, reference, 
					title, description, deviceInfo.getUsername(), 
					file.getName(), file.length(), file.getName(), thumbnailFile.getName(), 
					userId, "photo", isNCRPdf);
		}else if(templateName != null){
			opsDatabase.insertHubPhotoFile(template, templateName, 
					description, deviceInfo.getUsername(), 
					file.getName(), file.length(), file.getName(), thumbnailFile.getName(), 
					userId, "photo", isNCRPdf);
		}
		notifyDone();
	}
	
	/**
	 * Copies the source into a new ARGB_8888 bitmap of the same size and draws on the copy,
	 * leaving the source untouched. The project is looked up with userId as the project id.
	 */
	private Bitmap stampBitmap(Bitmap sourceBitmap){
		RegistryDatabase db = new RegistryDatabase(context);
		Project project = db.getProjectByProjectId(userId);
		
		Bitmap resultBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(resultBitmap);
		canvas.drawBitmap(sourceBitmap, 0, 0, null);
		// Builds "project - [label - ]date - username". The label part appears only when a
		// callback exists and returns a non-null label.
		String stampText = project.getProjectName()+" - "+((this.callback != null && this.callback.getStampLabel() != null)?this.callback.getStampLabel()+" - ":"")+DateUtils.formatDate(new Date())+" - "+deviceInfo.getUsername();


		//Text Paint
		Paint textPaint = new Paint();
		// The size is in pixels and does not change with image size, so the stamp covers a smaller
		// share of larger images.
		textPaint.setTextSize(14);
		textPaint.setColor(context.getResources().getColor(R.color.black));
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setAntiAlias(true);

		//Background Paint
		Paint backgroundPaint = new Paint();
		backgroundPaint.setColor(context.getResources().getColor(R.color.belnoVioBackground));

		//Calculate background size
		Rect bounds = new Rect();
		textPaint.getTextBounds(stampText, 0, stampText.length(), bounds);
		int textWidth = bounds.right-bounds.left;
		int textHeight = bounds.bottom - bounds.top;
		int paddingX = 10;
		int paddingY = 10;
		// The background spans from (8,8) to (textWidth+22, textHeight+12), and the text baseline
		// sits at y = 10+textHeight. For example, text 300 wide and 11 high gives a rectangle from
		// 8,8 to 322,23 with the baseline at 21.
		Rect background = new Rect(8, 8, textWidth+paddingX+12, textHeight+paddingY+2);
		
		canvas.drawRect(background, backgroundPaint);
		canvas.drawText(stampText, 10, 10+textHeight, textPaint);
		return resultBitmap;
	}
	/**
	 * Compares the value against localized string resources. A value matching none of them saves
	 * nothing and never calls notifyDone.
	 */
	public void saveByPresetName(String value){
		if(context.getString(R.string.medium).equals(value)){
			saveScaled(2.5, false); //TODO - Define threeOverFive with  enum
		}else if(context.getString(R.string.large).equals(value)){
			saveScaled(2, false); //TODO - Define large with  enum
		}else if(context.getString(R.string.original).equals(value)){
			saveScaled(1, false); //TODO - Define original with  enum
		}
	}

	public void setCallback(SyncListener callback){
		this.callback = callback;
	}

	/**
	 * Writes a lossless PNG to the file that the field chooses. The bitmap is recycled only after
	 * a successful compress, so the caller must not reuse it. The callback fires even after a
	 * failure.
	 */
	public void saveToFileStore(Bitmap bitmap, WelsaZaField field){

		File mediaFile = field.getSignatureFile(context, userId, title, reference);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(mediaFile));
			bitmap.recycle();
		} catch (Exception e) {
			e.printStackTrace();
		} 
		if(callback != null){
			callback.onFileSaved();
		}
	}

	/**
	 * NCR PDF images are never downscaled. Other images larger than 1400 on either side go through
	 * the preset, so 1600x1200 with "large" uses divisor 2 and becomes 800x600. A 1400x1400 image
	 * is kept at full size because the test is strict.
	 */
	public void saveImage(Bitmap bitmap, boolean isNCRPdf, String threeOverFive) {
		this.bitmap = bitmap;
        if ((!isNCRPdf) && (bitmap.getWidth() > 1400 || bitmap.getHeight() > 1400)) {
            saveByPresetName(threeOverFive);
        } else {
            saveScaled(1, isNCRPdf);
        }
    }

	/**
	 * Needs the template from the template constructor, because getRegistryConfigId is called on
	 * it.
	 */
	public void saveToTemplateStore(Bitmap bitmap, app.form3.WelsaZaField field){

		File mediaFile = field.getSignatureFile(context, userId, template.getRegistryConfigId(),templateName);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(mediaFile));
			bitmap.recycle();
		} catch (Exception e) {
			e.printStackTrace();
		} 
		if(callback != null){
			callback.onFileSaved();
		}
	}

	/**
	 * Stamps without resizing and recycles the caller's bitmap straight away. Unlike saveScaled,
	 * it records the uploadType field and always passes false for the NCR PDF flag.
	 */
	public void saveStamped(Bitmap bitmap){
		Bitmap resized = stampBitmap(bitmap);
		bitmap.recycle();
		Bitmap thumbnail = makeThumbnail(resized);
		long now = new Date().getTime();
		File file = createImageFile(1, "", now);
		File thumbnailFile = createImageFile(1, "th_", now);
		try{
			resized.compress(Bitmap.CompressFormat.JPEG, 100, new FileOutputStream(file));
			resized.recycle();
			thumbnail.compress(Bitmap.CompressFormat.JPEG, 100, new FileOutputStream(thumbnailFile));
			thumbnail.recycle();
		}catch(Exception e){
			e.printStackTrace();
			notifyDone();
			return;
		}

		long offset = now;
		RegistryDatabase opsDatabase = new RegistryDatabase(context);
		if(localRef != null){
			opsDatabase.insertSnagFileAttachment(localRef, deviceInfo.getUsername(), 
					"New file.jpg", file.length(), file.getName(), thumbnailFile.getName(), 
					userId, false);
		}else if(externalRef != null){
			opsDatabase.insertNcrFile(externalRef, deviceInfo.getUsername(), 
					file.getName(), file.length(), file.getName(), thumbnailFile.getName(), 
					userId, false);
		}else if(primaryId != null && tertiaryId == null){
			offset = currentTime();
			opsDatabase.insertChecklistFile(userId , primaryId, null, 
					folderId, null, deviceInfo.getUsername(), file.length(), 
					file.getName(), thumbnailFile.getName(), 
					buildPrimaryFileName(offset), 
					1L, offset, priority, 
					false, uploadType);
		}else if(primaryId != null && tertiaryId != null){
			offset = currentTime();
			opsDatabase.insertChecklistFile(userId , null, tertiaryId, 
					folderId, secondaryId, deviceInfo.getUsername(), file.length(), 
					file.getName(), thumbnailFile.getName(), buildTemplateFileName(offset), 
					1L, offset, priority, 
					false, uploadType);
		}else if(reference != null){
			opsDatabase.insertWelsaZaFile(attachment, reference, 
					title, description, deviceInfo.getUsername(), 
					file.getName(), file.length(), file.getName(), thumbnailFile.getName(), 
					userId, uploadType, false);
		}else if(templateName != null){
			opsDatabase.insertHubPhotoFile(template, templateName, 
					description, deviceInfo.getUsername(), 
					file.getName(), file.length(), file.getName(), thumbnailFile.getName(), 
					userId, uploadType, false);
		}
		notifyDone();
	}


	/**
	 * Saves without stamping or resizing and recycles the input. A record is inserted only when
	 * primaryId is set and tertiaryId is null; in every other case the files are written but
	 * nothing is recorded. Unlike the other checklist inserts, this one passes 2L and secondaryId.
	 */
	public void saveWithPriority(Bitmap bitmap, int priority) {
		Bitmap capturedThumbnail = makeThumbnail(bitmap);

		long now = new Date().getTime();
		File file = createImageFile(1, "", now);
		File thumbnailFile = createImageFile(1, "th_", now);
		try{
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, new FileOutputStream(file));
			bitmap.recycle();
			capturedThumbnail.compress(Bitmap.CompressFormat.JPEG, 100, new FileOutputStream(thumbnailFile));
			capturedThumbnail.recycle();
		}catch(Exception e){
			// Unlike saveScaled, a write failure does not stop the insert and the notice that
			// follow.
			e.printStackTrace();
		}

		// Stored in the field, so later checklist saves from this instance reuse this priority.
		this.priority = priority;
		
		RegistryDatabase opsDatabase = new RegistryDatabase(context);
		long offset = now;
		if(primaryId != null ){
			if(tertiaryId == null){
				offset = currentTime();
				opsDatabase.insertChecklistFile(userId , primaryId, null, 
						folderId, secondaryId, deviceInfo.getUsername(), file.length(), 
						file.getName(), thumbnailFile.getName(), 
						buildPrimaryFileName(offset), 
						2L, offset, this.priority, 
						false, uploadType);
			}

		}
		notifyDone();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Any position other than 0, 1 or 2 saves nothing.
		if(which == 0){ // TODO - define this int value with an enum
			saveScaled(2.5, false);
		}else if(which == 1){ //TODO - Define large with an enum
			saveScaled(2, false);
		}else if(which == 2){ //TODO - Define original with an enum
			saveScaled(1, false);
		}
	}

	/**
	 * thumbnailOnly and skipStamp both keep the unstamped image. Only when both are false is the
	 * image stamped and the caller's bitmap recycled early. In every case the image written to
	 * disk is recycled after compress, which includes the caller's own bitmap when no stamp is
	 * drawn.
	 */
	public void saveWithOptions(Bitmap bitmap, boolean skipStamp, boolean thumbnailOnly) {
		Bitmap originalImage;
		Bitmap thumbnailImage;

		if(thumbnailOnly) {
			thumbnailImage = makeThumbnail(bitmap);
			originalImage = bitmap;
		} else {
			if (skipStamp){
				originalImage = bitmap;
				thumbnailImage = makeThumbnail(bitmap);
			} else {
				originalImage = stampBitmap(bitmap);
				bitmap.recycle();
				thumbnailImage = makeThumbnail(originalImage);
			}
		}

		long now = new Date().getTime();
		File file = createImageFile(1, "", now);
		File thumbnailFile = createImageFile(1, "th_", now);

		try {
			originalImage.compress(Bitmap.CompressFormat.JPEG, 100, new FileOutputStream(file));
			originalImage.recycle();
			thumbnailImage.compress(Bitmap.CompressFormat.JPEG, 100, new FileOutputStream(thumbnailFile));
			thumbnailImage.recycle();
		} catch(Exception e) {
			// A write failure still continues to the insert and the notice below.
			e.printStackTrace();
		}

		RegistryDatabase opsDatabase = new RegistryDatabase(context);
		long offset = now;

		if (localRef != null) {
			opsDatabase.insertSnagFileAttachment(localRef, deviceInfo.getUsername(),
					"New file.jpg", file.length(), file.getName(), thumbnailFile.getName(),
					userId, false);
		} else if(externalRef != null) {
			opsDatabase.insertNcrFile(externalRef, deviceInfo.getUsername(),
					file.getName(), file.length(), file.getName(), thumbnailFile.getName(),
					userId, false);
		} else if(primaryId != null && tertiaryId == null) {
			offset = currentTime();
			opsDatabase.insertChecklistFile(userId, primaryId, null,
					folderId, null, deviceInfo.getUsername(), file.length(),
					file.getName(), thumbnailFile.getName(),
					buildPrimaryFileName(offset),
					1L, offset, priority,
					false, uploadType);
		} else if (primaryId != null && tertiaryId != null) {
			offset = currentTime();
			opsDatabase.insertChecklistFile(userId, null, tertiaryId,
					folderId, secondaryId, deviceInfo.getUsername(), file.length(),
					file.getName(), thumbnailFile.getName(), buildTemplateFileName(offset),
					1L, offset, priority,
					false, uploadType);
		} else if (reference != null) {
				opsDatabase.insertWelsaZaFile(attachment, reference,
						title, description, deviceInfo.getUsername(),
						file.getName(), file.length(), file.getName(), thumbnailFile.getName(),
						userId, uploadType, false);
		} else if (templateName != null) {
			opsDatabase.insertHubPhotoFile(template, templateName,
					description, deviceInfo.getUsername(),
					file.getName(), file.length(), file.getName(), thumbnailFile.getName(),
					userId, uploadType, false);
		}
		notifyDone();
	}
}
