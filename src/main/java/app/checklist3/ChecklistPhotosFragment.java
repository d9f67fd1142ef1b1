/*
 * Shows an inspection's comments and image attachments in two RecyclerViews. It offers buttons to
 * add either while the inspection is open and the session has full access or role three; otherwise
 * both buttons are hidden. Data comes from RegistryDatabase by the inspection's row id, and every
 * add action is handed to the ChecklistCommentView host. loadAdapters runs from onCreateView and
 * again from onResume, creating each adapter once and later pushing fresh lists into it. Choosing
 * an image source goes through a list dialog whose option index onClick handles.
 */
package app.checklist3;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.checklist2.Inspection;
import app.checklist2.InspectionComment;
import app.checklist2.ChecklistAttachment;
import app.database.RegistryDatabase;
import app.dialogs.DialogHelper;
import app.listeners.ChecklistCommentView;
import app.prefs.SessionPreferences;

import uk.co.lantavio.android.snagmasterlite.R;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.checklist.addchecklistcomment.ChecklistCommentActivity;

public class ChecklistPhotosFragment extends Fragment implements DialogInterface.OnClickListener{
	
	/**
	 * True while the image source dialog is on screen, so repeated taps do not stack dialogs. The
	 * dismiss listener resets it.
	 */
	private boolean dialogShowing;
	private RegistryDatabase repository;
	private SessionPreferences settings;
	private LinearLayout addCommentLayout;
	private LinearLayout addPhotoLayout;
	private Inspection checklist;
	private ChecklistCommentView actions;
    private ChecklistCommentAdapter commentAdapter;
    private ChecklistAttachmentAdapter photoAdapter;
	private RecyclerView commentsRecyclerView;
	private RecyclerView photosRecyclerView;

    public static ChecklistPhotosFragment newInstance(Inspection checklist) {
    	ChecklistPhotosFragment detailFragment = new ChecklistPhotosFragment();
        Bundle args = new Bundle();
        args.putSerializable("checklist", checklist);
        detailFragment.setArguments(args);
        return detailFragment;
    }

    private void showImageSourceDialog(){
    	// The order of these labels fixes the option numbers onClick receives. A dialog is built
    	// on each call, but it is shown only when none is already showing.
    	String[] items = new String[] {"Camera", "Scan QR Code to enter field data", "Gallery", "Sketch", "Mark up plan"};
    	Dialog itemDialog = DialogHelper.createListDialog(getActivity(), "Select Image Source", items, this);
    	
    	if(!dialogShowing){
    		dialogShowing = true;
    		itemDialog.show();
    	}

    	// The listener is attached after show but still fires on the later dismissal, which clears
    	// the flag for the next tap.
    	itemDialog.setOnDismissListener(new Dialog.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				dialogShowing = false;
			}
		});
    }

    /**
     * checklist must be set, since its row id is read first. Files of type 1 fill the photo list.
     */
    public void loadAdapters(){
		long checklistId = checklist.getRowId();
		List<InspectionComment> comments = repository.getChecklistComments(checklistId);
		List<ChecklistAttachment> images = repository.getChecklistFilesByType(checklistId, 1);

		if (commentAdapter == null) {
			commentAdapter = new ChecklistCommentAdapter(getActivity(), comments, actions, 0);
			commentsRecyclerView.setAdapter(commentAdapter);
		} else {
			commentAdapter.setComments(comments);
			if (commentsRecyclerView.getAdapter() != commentAdapter) commentsRecyclerView.setAdapter(commentAdapter);
		}

		if(photoAdapter == null){
			photoAdapter = new ChecklistAttachmentAdapter(getActivity(), images, checklist, actions);
			photosRecyclerView.setAdapter(photoAdapter);
		}else{
			photoAdapter.setAttachments(images);
			if (photosRecyclerView.getAdapter() != photoAdapter) photosRecyclerView.setAdapter(photoAdapter);
		}
	}

	/**
	 * Fails at attach time when the host does not implement ChecklistCommentView, since both
	 * buttons and the dialog choices call into it.
	 */
	@Override
	public void onAttach(Context context){
		super.onAttach(context);

		if(context instanceof ChecklistCommentView){
			actions = (ChecklistCommentView)context;
		}else{
			throw new ClassCastException(context.toString()+" must implement ChecklistActions");
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_add_checklist_photos_comment, container, false);
		settings = new SessionPreferences(getActivity());
		repository = new RegistryDatabase(getActivity());

		commentsRecyclerView = view.findViewById(R.id.comments_recycler_view);
		commentsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        commentsRecyclerView.addItemDecoration(new DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL));

		photosRecyclerView = view.findViewById(R.id.photo_recycler_view);
		photosRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		photosRecyclerView.addItemDecoration(new DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL));

		addCommentLayout = view.findViewById(R.id.add_comment_layout);

		if(getArguments() != null){
			checklist = (Inspection) getArguments().getSerializable("checklist");
		}

		// Status and permission are checked once when the view is created, so a later status
		// change takes effect only when the view is rebuilt.
		if(checklist != null && checklist.getStatus().equals("open") && (settings.hasFullAccess() || settings.isRoleThree())){
			addCommentLayout.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View arg0) {
					actions.openCommentEditor(ChecklistCommentActivity.CommentType.CHECKLIST_COMMENT, null, null, null);
				}
			});
		}else{
			addCommentLayout.setVisibility(View.GONE);
		}
		
		addPhotoLayout = view.findViewById(R.id.add_photo_layout);
		
		if(checklist != null && checklist.getStatus().equals("open") && (settings.hasFullAccess() || settings.isRoleThree())){
			addPhotoLayout.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View arg0) {
					showImageSourceDialog();
				}
			});
		}else{
			addPhotoLayout.setVisibility(View.GONE);
		}
			
		// Loads the lists right away when an inspection was passed in the arguments.
		if(checklist != null)
			loadAdapters();
		
		return view;
	}

	/**
	 * Option 0 opens the camera, 1 scans a QR code, 2 opens the gallery, 3 a sketch and 4 plan
	 * markup. Each receives the inspection row id except the QR scan, which gets the comment type.
	 * Any other index does nothing.
	 */
	@Override
	public void onClick(DialogInterface dialog, int option) {
		if(option == 0){
			actions.openCamera(checklist.getRowId(), null, null);
		}else if(option == 1){
			actions.scanQrCode(ChecklistCommentActivity.CommentType.CHECKLIST_COMMENT, null, null);
		}else if(option == 2){
			actions.openGallery(checklist.getRowId(), null);
		}else if(option == 3){
			actions.openSketch(checklist.getRowId(), null);
		}else if(option == 4){
			actions.openMarkup(checklist.getRowId(), null);
		}
	}

	/**
	 * Reloads both lists whenever the fragment resumes, so data changed while it was paused is
	 * shown. On first display this repeats the load made in onCreateView.
	 */
	@Override
	public void onResume(){
		super.onResume();
		loadAdapters();
	}
}
