/*
 * Shows the user's saved payment cards in a vertical list and lets them pick, delete or add one.
 * When the view is created, setUpView wires the list to the adapter made in onCreate, then
 * getCardListing loads the cards from the server and appends them. The fragment and its
 * CardAdapter share one list instance, so rows are added and removed only through the adapter's
 * methods, which also tell the RecyclerView what changed. Tapping a row sends the chosen card back
 * to the host activity as a result, and the delete icon removes the card on the server first.
 */
package com.dradato.ui.card;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dradato.R;
import com.dradato.networking.CallBack2;
import com.dradato.networking.ServiceManager;
import com.dradato.networking.response.BaseResponse;
import com.dradato.networking.response.user.CardListingResponse;
import com.dradato.ui.user.CardDetails;
import com.dradato.utils.DialogUtils;
import com.dradato.utils.ResourceManager;
import com.dradato.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class CardScreen extends Fragment {

	public static final String TAG = CardScreen.class.getSimpleName();
	private Context context;
	private RecyclerView card_list;
	private List<CardDetails> cardList;
	/**
	 * Stays -1 when no default card was found; otherwise holds the index, in the server's list, of
	 * the first card whose isDefault is exactly "1".
	 */
	private int defaultCardPosition = -1;
	protected CardAdapter adapter;

	public CardScreen() {
	}

	public static CardScreen getInstance() {
		CardScreen fragment = new CardScreen();
		return fragment;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.context = context;
	}

	@Override

	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// The adapter keeps this same list reference, so the fragment and the adapter always see
		// the same rows.
		this.cardList = new ArrayList<>();
		this.adapter = new CardAdapter(context, cardList);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.card_screen, container, false);
		setUpView(rootView);
		// Runs after setUpView so that the adapter and card_list exist by the time the response
		// arrives; it runs again each time the view is recreated.
		getCardListing();
		return rootView;
	}

	@SuppressWarnings("ConstantConditions")
	private void setUpView(View rootView) {

		card_list = (RecyclerView) rootView.findViewById(R.id.card_list);
		LinearLayoutManager llm = new LinearLayoutManager(card_list.getContext());
		llm.setOrientation(LinearLayoutManager.VERTICAL);
		card_list.setLayoutManager(llm);
		card_list.setAdapter(adapter);
		rootView.findViewById(R.id.add_card).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openAddCardDialog();
			}
		});
	}

	private void openAddCardDialog() {
		// The dialog is given this fragment and shown through the child fragment manager, so it is
		// tied to this fragment's lifecycle.
		AddCardDialog addCardDialog = AddCardDialog.getInstance(CardScreen.this);
		addCardDialog.show(getChildFragmentManager(), AddCardDialog.TAG);

	}

	private void getCardListing() {
		ServiceManager.INSTANCE.paymentCardListing(context, new CallBack2<CardListingResponse>() {
			@Override
			public void onLoadingStarted() {
				DialogUtils.showApiProgress(ResourceManager.loadString(context, R.string.loading_message));
			}

			@Override
			public void onLoadingEnd() {
				DialogUtils.hideApiProgress();
			}

			@Override
			public void onSuccess(CardListingResponse response, String tag) {

				try {
					// Example: for flags "0", "1", "1" the loop stops at i = 1, so the second card
					// counts as the default.
					int i = 0;
					for (CardDetails dao : response.cardList) {
						if ("1".equals(dao.isDefault)) {
							defaultCardPosition = i;
							break;
						}
						i++;
					}
					// Rows are appended to whatever the list already holds rather than replacing
					// it.
					adapter.addAll(response.cardList);
					// An empty result opens the add-card dialog straight away; otherwise the list
					// scrolls to the default card, if one was found.
					if (response.cardList.size() == 0) {
						openAddCardDialog();
					} else if (defaultCardPosition > -1) {
						card_list.smoothScrollToPosition(defaultCardPosition);
					}

				} catch (Exception ignored) {
				}
			}

			@Override
			public void onError(int errorReason, String tag) {

			}

			@Override
			public void networkConnectivityNotFound() {

			}

			@Override
			public void fallingInUnknownException() {

			}
		});
	}

	/**
	 * Binds CardDetails items to card_list_tile rows and is the only place the shared card list
	 * changes, so each change is followed by the matching notify call.
	 */
	class CardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

		private List<CardDetails> cardList;
		private Context context;

		public CardAdapter(Context context, List<CardDetails> cardList) {

			this.context = context;
			this.cardList = cardList;
		}

		@Override

		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

			View view = LayoutInflater.from(context).inflate(R.layout.card_list_tile,
					viewGroup, false);
			return new Holder(view);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

			((Holder) holder).onBind(getItemAtPosition(position), position, holder);

		}

		@Override
		public int getItemCount() {

			return cardList.size();
		}

		private Object getItemAtPosition(int position) {

			return cardList.get(position);

		}

		void add(CardDetails newCard) {

			// The new item's index is the old size; for example, with 2 cards the new one lands at
			// position 2.
			int wasAtPosition = cardList.size();
			cardList.add(newCard);
			notifyItemInserted(wasAtPosition);
		}

		void addAll(List<CardDetails> listData) {

			int wasAtPosition = cardList.size();
			cardList.addAll(listData);
			// Example: with 2 existing cards and 3 new ones, positions 2 to 4 are reported as
			// inserted.
			notifyItemRangeInserted(wasAtPosition, listData.size());
		}

		void remove(int position) {

			cardList.remove(position);
			// The RecyclerView is told about the same index that was removed, so the following
			// rows shift up by one.
			notifyItemRemoved(position);
		}

		class Holder extends RecyclerView.ViewHolder {

			private TextView card_exp_on;
			private TextView card_num;
			private TextView card_type;
			private ImageView delete_card;
			private RadioButton default_radio;
			private ImageView card_type_image;
			private View card_lay;

			public Holder(View itemView) {

				super(itemView);
				card_lay = itemView.findViewById(R.id.card_lay);
				card_num = (TextView) itemView.findViewById(R.id.card_num);
				card_exp_on = (TextView) itemView.findViewById(R.id.card_exp_on);
				card_type = (TextView) itemView.findViewById(R.id.card_type);
				default_radio = (RadioButton) itemView.findViewById(R.id.default_radio);
				delete_card = (ImageView) itemView.findViewById(R.id.delete_card);
				card_type_image = (ImageView) itemView.findViewById(R.id.card_type_image);
			}

			/**
			 * Text fields are only set for valid values. Otherwise they are cleared, so a recycled
			 * row does not keep the text it last showed.
			 */
			void onBind(Object object, int position, final RecyclerView.ViewHolder holder) {
				if (object instanceof CardDetails) {
					try {
						final CardDetails cardDetails = (CardDetails) object;
						if (StringUtils.isValid(cardDetails.cardNumber)) {
							card_num.setText(cardDetails.cardNumber);
						} else {
							card_num.setText("");
						}
						if (StringUtils.isValid(cardDetails.expiryMonth) &&
								StringUtils.isValid(cardDetails.expiryYear)) {
							card_exp_on.setText(cardDetails.expiryMonth + " / " +
									cardDetails.expiryYear);
						} else {
							card_exp_on.setText("");
						}
						if (StringUtils.isValid(cardDetails.isDefault)) {

							if ("1".equals(cardDetails.isDefault.trim())) {
								default_radio.setChecked(true);
							} else {
								default_radio.setChecked(false);
							}
						} else {
							default_radio.setChecked(false);
						}
						// Selecting a row returns the card under the "DAO" key with RESULT_OK and
						// closes the screen; this casts the context, so the host activity must be
						// a CardEntryApp.
						card_lay.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent returnIntent = new Intent();
								Bundle bundle = new Bundle();
								bundle.putSerializable("DAO", cardDetails);
								returnIntent.putExtras(bundle);
								((CardEntryApp) context).setResult(Activity.RESULT_OK, returnIntent);
								((CardEntryApp) context).finish();
							}
						});
						delete_card.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {

								// The position is read when the icon is clicked, not when the row
								// was bound, so it reflects any rows removed in between.
								deleteCard(cardDetails, holder.getAdapterPosition());
							}
						});

						if (StringUtils.isValid(cardDetails.cardType)) {

							// Only codes "001" and "002" have an image; any other or missing code
							// hides the image so that a recycled row does not keep an old one.
							if (cardDetails.cardType.equals("001")) {
								card_type_image.setImageResource(R.mipmap.visa_dark);
								card_type_image.setVisibility(View.VISIBLE);
							} else if (cardDetails.cardType.equals("002")) {
								card_type_image.setImageResource(R.mipmap.master_card);
								card_type_image.setVisibility(View.VISIBLE);
							} else {
								card_type_image.setVisibility(View.GONE);
							}
						} else {
							card_type_image.setVisibility(View.GONE);
						}
					} catch (Exception ignored) {
					}
				}
			}

			/**
			 * The row is looked up by its card when the server replies. It is removed only if the
			 * server reports success, and the message is shown either way.
			 */
			private void deleteCard(final CardDetails dao, final int position) {

				ServiceManager.INSTANCE.deletePaymentCard(context, dao.cardId, new CallBack2<BaseResponse>() {
					@Override
					public void onLoadingStarted() {
						DialogUtils.showApiProgress(ResourceManager.loadString(context, R.string.loading_message));
					}

					@Override
					public void onLoadingEnd() {
						DialogUtils.hideApiProgress();
					}

					@Override
					public void onSuccess(BaseResponse response, String tag) {
						Toast.makeText(context, response.getMessage(), Toast.LENGTH_SHORT).show();
						if (response.getStatus())
						{
							// A lookup by card rather than by the clicked position stays correct
							// if rows have shifted during the request; -1 means the card is
							// already gone, so nothing is removed.
							int index = cardList.indexOf(dao);
							if (index >= 0) {
								remove(index);
							}
						}
					}

					@Override
					public void onError(int errorReason, String tag) {
						// The tag argument is what the user sees as the error text.
						Toast.makeText(context, tag, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void networkConnectivityNotFound() {

					}

					@Override
					public void fallingInUnknownException() {

					}

				});
			}
		}
	}
}
