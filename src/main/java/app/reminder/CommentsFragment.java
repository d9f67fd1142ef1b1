/*
 * Shows a record's comments and attachments in two RecyclerViews and offers buttons to add a
 * comment or a photo. All data and actions come from the host activity through ListListener, which
 * onAttach requires. A "closed" status hides both add buttons, and while an operation is in
 * progress the buttons show a toast instead. refreshLists builds each adapter once and afterwards
 * feeds it fresh data from the host.
 */
package app.reminder;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dialogs.DialogHelper;
import app.listeners.ListListener;

import uk.co.lantavio.android.snagmasterlite.R;

public class CommentsFragment extends Fragment implements DialogInterface.OnClickListener {
	private RecyclerView commentsRecycler;
	private CommentAdapter commentAdapter;

	private RecyclerView photosRecycler;
	private ChecklistAttachmentAdapter photoAdapter;

	private LinearLayout addCommentLayout;
	private LinearLayout addPhotoLayout;

	/**
	 * True while the image source dialog is showing, so repeated taps don't stack dialogs.
	 */
	private boolean dialogOpen;
	/**
	 * The host activity, set in onAttach. onCreateView and every handler use it, so attachment
	 * must come first.
	 */
	private ListListener actions;


	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_registry_comment, container, false);

		commentsRecycler = view.findViewById(R.id.comments_recycler_view);
		commentsRecycler.setLayoutManager(new LinearLayoutManager(requireContext()));
		commentsRecycler.addItemDecoration(new DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL));
		// Nested scrolling is off for both lists, so neither takes part in a parent's nested
		// scroll.
		commentsRecycler.setNestedScrollingEnabled(false);

		photosRecycler = view.findViewById(R.id.photo_recycler_view);
		photosRecycler.setLayoutManager(new LinearLayoutManager(requireContext()));
		photosRecycler.addItemDecoration(new DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL));
		photosRecycler.setNestedScrollingEnabled(false);

		addCommentLayout = view.findViewById(R.id.add_comment_layout);
		addPhotoLayout = view.findViewById(R.id.add_photo_layout);

		// Read once when the view is created; a later status change does not run the button setup
		// again.
		String status = actions.getStatus();

		setupAddCommentButton(status);
		setupAddPhotoButton(status);
		refreshLists();

		return view;
	}

	@Override
	public void onAttach(@NonNull Context context) {
		super.onAttach(context);
		// The host activity must implement the actions interface
		if (context instanceof ListListener) {
			actions = (ListListener) context;
		} else {
			throw new ClassCastException(context.toString() + " must implement DalroTraFormCommentsFilesActions");
		}
	}

	private void setupAddCommentButton(String status) {
		// A null status counts as open. INVISIBLE hides the button but keeps its space, and no
		// click listener is set in that case.
		if ((status != null) && (status.equals("closed"))) {
			addCommentLayout.setVisibility(View.INVISIBLE);
		} else {
			addCommentLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (!actions.isOperationInProgress()) {
						actions.openComment(null);
					} else {
						Toast.makeText(getContext(), "Cannot add comment.  Operation in progress", Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}

	private void setupAddPhotoButton(String status) {
		// Uses the same closed-status rule as the comment button.
		if ((status != null) && (status.equals("closed"))) {
			addPhotoLayout.setVisibility(View.INVISIBLE);
		} else {
			addPhotoLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (!actions.isOperationInProgress()) {
						showImageSourceDialog();
					} else {
						Toast.makeText(getContext(), "Cannot add image.  Operation in progress", Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}

	/**
	 * The dialog is built on every tap but shown only when none is open; this fragment receives
	 * the chosen index in onClick.
	 */
	private void showImageSourceDialog() {
		// Setup dialog to ask user where the new image should come from
		Dialog dialog = DialogHelper.createListDialog(
				getContext(),
				"Select Image Source",
				new String[]{
						"Camera",
						"Scan QR Code to enter field data",
						"Gallery",
						"Sketch",
						"Mark up plan"
				},
				this
		);
		// If there is no Dialog open currently lets show this one
		if (!dialogOpen) {
			dialogOpen = true;
			dialog.show();
		}
		// Reset the dialogOpen flag when the dialog is dismissed
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				dialogOpen = false;
			}
		});
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The index follows the option array order: 0 Camera, 1 QR scan, 2 Gallery, 3 Sketch, 4
		// Mark up plan.
		if (which == 0) {
			actions.openCamera(null, null);
		} else if (which == 1) {
			actions.openScanQrCode();
		} else if (which == 2) {
			actions.openGallery(null);
		} else if (which == 3) {
			actions.openSketch(null);
		} else if (which == 4) {
			actions.openMarkupPlan(null);
		}
	}

	/**
	 * Needs the recyclers from onCreateView. The adapters live in fields, so after the view is
	 * recreated the existing adapter gets new data and is attached to the new RecyclerView, which
	 * the identity check detects.
	 */
	public void refreshLists() {
		if (commentAdapter == null) {
			commentAdapter = new CommentAdapter(getContext(), actions.getComments(), actions);
			commentsRecycler.setAdapter(commentAdapter);
		} else {
			commentAdapter.setComments(actions.getComments());
			if (commentsRecycler.getAdapter() != commentAdapter) {
				commentsRecycler.setAdapter(commentAdapter);
			}
		}
		if (photoAdapter == null) {
			photoAdapter = new ChecklistAttachmentAdapter(getContext(), actions.getAttachments(), actions);
			photosRecycler.setAdapter(photoAdapter);
		} else {
			photoAdapter.setAttachments(actions.getAttachments());
			if (photosRecycler.getAdapter() != photoAdapter) {
				photosRecycler.setAdapter(photoAdapter);
			}
		}
	}
}
