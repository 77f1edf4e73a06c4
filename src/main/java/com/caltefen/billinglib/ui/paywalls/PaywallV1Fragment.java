/*
 * Shows a purchase screen where the user picks one of three products, sees their formatted prices
 * and starts the Play billing flow for the chosen one. onCreate reads the arguments, sets up
 * remote config and subscribes to LiveData from BillingViewModel and the shared
 * BillingClientLifecycle. Price details fill the button texts, a buy event launches billing, new
 * purchases are acknowledged, and a non-empty purchase list closes the screen through the host
 * activity, which must implement CommandsRouter. onViewCreated binds the views of the layout
 * variant named by paywallVariant, and onClick keeps one selected product id that decides which
 * buy method runs. A global layout pass then shrinks the product headers so the longest word of
 * the chosen caption fits.
 */
package com.caltefen.billinglib.ui.paywalls;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import com.ads.control.AdmobHelp;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.caltefen.billinglib.BillingClientLifecycle;
import com.caltefen.billinglib.FeaturesItem;
import com.caltefen.billinglib.R;
import com.caltefen.billinglib.ui.CyclicAdapter;
import com.caltefen.billinglib.ui.FeaturesAdapter;
import com.caltefen.billinglib.ui.subscriptions.BillingViewModel;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.Currency;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Acts as the click listener for every product and subscribe view and as the global layout
 * listener registered in onCreateView.
 */
public class PaywallV1Fragment extends Fragment implements View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener {

  /**
   * Argument key read in onViewCreated; when its value is true the close button is hidden instead
   * of wired.
   */
  public static final String CLOSE_BUTTON_KEY = "backbtn";
  public static final String DISABLE_BACK_BUTTON_KEY = "backbtn";
  public static final String PAYWALL_VARIANT = "paywall_variant";
  private static final String TAG = "BillingLifecycle_Frag";
  private FirebaseRemoteConfig mFirebaseRemoteConfig;
  private View sixMonthSub;
  private TextView sixMonthSubText;
  private TextView monthSubText;
  private TextView lifeTimeText;
  private View monthSub;
  private View lifeTimeBtn;
  private Button subscribeBtn;
  private TextView headerView;
  private TextView sixMonthSubHeader;
  private TextView monthSubHeader;
  private ImageButton closeBtn;
  private RequestManager mGlideRequestManager;
  private TextView lifeTimeHeader;
  /**
   * Description texts built by the price helpers when details arrive; onClick copies the one for
   * the selected product into productDescription, so they stay empty until prices load.
   */
  private String sixMonthProductDescr = "";
  private String monthProductDescr = "";
  private String lifeTimeProductDescr = "";
  private TextView productDescription;
  private BillingViewModel billingViewModel;
  private BillingClientLifecycle billingClientLifecycle;
  private FirebaseAnalytics mFirebaseAnalytics;
  private Group payControlsGroup;

  /**
   * Header captions captured in onGlobalLayout and written back after the shared text size is
   * applied.
   */
  private String trialSubsCaption = "";
  private String monthSubsCaption = "";
  private String lifeSubsCaption = "";
  /**
   * Source tag from the FROM argument, appended to analytics event names; for example FROM
   * "editor" gives the event "paywall_subscribe_tap_editor".
   */
  private String from = "";
  /**
   * From the UNLOCK argument; decides whether the close button returns through closeIntro or shows
   * an interstitial and then finishes the activity.
   */
  private boolean isUnlockedFeature = false;
  /**
   * Chooses the layout in onViewCreated: "B" and "C" use their own containers and hide container
   * A, any other value keeps the views found from the root; with "B" the subscription observer
   * does not make payControlsGroup visible.
   */
  private String paywallVariant = "C";

  private FeaturesAdapter adapter;
  private ProgressBar loadingBillingInfoProgress;

  @Override
  public void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);

    if (getArguments() != null) {
      from = getArguments().getString("FROM", "");
      isUnlockedFeature = getArguments().getBoolean("UNLOCK", false);
    }

    initRemoteConfig();

    mGlideRequestManager = Glide.with(this);
    mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
    // Calling the default factory directly creates a fresh view model each time onCreate runs,
    // rather than one kept in the fragment's ViewModelStore by a ViewModelProvider.
    billingViewModel = getDefaultViewModelProviderFactory().create(BillingViewModel.class);

    Application application = getActivity().getApplication();
    billingClientLifecycle = BillingClientLifecycle.getInstance(application);
    // Every purchase reported by the billing client is acknowledged by its token; a null list is
    // ignored and an empty list only logs.
    billingClientLifecycle.purchaseUpdateEvent.observe(this, purchases -> {
      if ( purchases != null ) {
        if ( purchases.size() > 0 ) {
          for (Purchase purchase : purchases) {
            billingClientLifecycle.acknowledgePurchase(purchase.getPurchaseToken());
          }
        }
        Log.d("PURCHASE", "TEST COMPETED");
      }
    });
    billingViewModel.buyEvent.observe(this, billingFlowParams -> {
      if ( billingFlowParams != null ) {
        billingClientLifecycle.launchBillingFlow(getActivity(), billingFlowParams);
      }
    });

    // These observers use the fragment itself as owner, so LiveData delivers only once the
    // fragment is started, which is after onViewCreated has bound the views they write to.
    billingViewModel.getSubscriptionsDetails().observe(this, skuDetailsMap -> {
      if ( loadingBillingInfoProgress != null ) {
        loadingBillingInfoProgress.setVisibility(View.GONE);
      }
      if ( !paywallVariant.equals("B") ) {
        payControlsGroup.setVisibility(View.VISIBLE);
      }
      // The "pe_monthly_3dt" details fill the first product button and "pe_annual" the second;
      // each helper also stores a description, and the first one is shown because that product
      // starts selected.
      sixMonthSubText.setText(getMonthSubscriptionTexts(skuDetailsMap.get("pe_monthly_3dt")));
      monthSubText.setText(getAnnualSubscriptionTexts(skuDetailsMap.get("pe_annual")));
      productDescription.setText(sixMonthProductDescr);
    });

    billingViewModel.getInappDetails().observe(this, skuDetailsMap -> {
      lifeTimeText.setText(getLifetimeInappTexts(skuDetailsMap.get("pe_lifetime")));
    });

    billingViewModel.getPurchases().observe(this, new Observer<List<Purchase>>() {
      @Override
      public void onChanged(List<Purchase> purchases) {
        // A non-empty purchase list logs the source-tagged event and closes the screen through the
        // host; the cast throws if the activity does not implement CommandsRouter.
        if ( purchases.size() > 0 ) {
          Log.d("analytics", "paywall_purchase_" + from);
          mFirebaseAnalytics.logEvent("paywall_purchase_" + from, null);

          ((CommandsRouter) getActivity()).closeIntro(true);
        }
      }
    });

    // Each acknowledgement event stores true under "pe_lifetime" in the preferences file named by
    // the app name string, without reading the emitted value.
    billingViewModel.getAcknowledgePurchases().observe(this, acknowledged -> {

      SharedPreferences preferences = getContext().getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE);
      preferences.edit()
          .putBoolean("pe_lifetime", true)
          .apply();
    });
  }


  private void initRemoteConfig() {
    mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

    // Fetch at most once per hour, with a 6 second fetch timeout.
    FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
        .setMinimumFetchIntervalInSeconds(TimeUnit.HOURS.toSeconds(1))
        .setFetchTimeoutInSeconds(6)
        .build();
    mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);

    // In-app default parameter values.
    mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defs);

    // The fetch outcome is only logged here; any exception from reading the task result is caught
    // and printed.
    mFirebaseRemoteConfig.fetchAndActivate()
        .addOnCompleteListener(task -> {
          try {
            if ( task.isSuccessful() ) {
              boolean updated = task.getResult();
              Log.i("SplashActivity", "Config params updated: " + updated);
            } else {
              Log.i("SplashActivity", "Config params failed");
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
        });
  }

  @Override
  public void onStart() {
    super.onStart();
    // Reads the current value instead of observing, so a user who already has a purchase leaves
    // the screen every time it starts.
    List<Purchase> purchases = billingClientLifecycle.purchases.getValue();
    // Close the paywall if there already are purchases
    if ( purchases != null && !purchases.isEmpty() ) {
      ((CommandsRouter) getActivity()).closeIntro(true);
    }
  }

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.paywall_v1, container, false);
    // Header sizing needs measured widths, so it waits for a layout pass; isAlive is checked
    // because adding a listener to a dead observer throws.
    ViewTreeObserver observer = view.getViewTreeObserver();
    if ( observer.isAlive() ) {
      observer.addOnGlobalLayoutListener(this);
    }
    return view;
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    sixMonthSub = view.findViewById(R.id.sixMonthSubsBtn);
    monthSub = view.findViewById(R.id.monthSubsBtn);
    lifeTimeBtn = view.findViewById(R.id.lifeTimeBtn);
    sixMonthSubHeader = (TextView) view.findViewById(R.id.sixMonthSubsBtnHeader);
    sixMonthSubText = (TextView) view.findViewById(R.id.sixMonthSubsBtnText);
    monthSubHeader = (TextView) view.findViewById(R.id.monthSubsBtnHeader);
    monthSubText = (TextView) view.findViewById(R.id.monthSubsBtnText);
    lifeTimeHeader = (TextView) view.findViewById(R.id.lifeTimeBtnHeader);
    lifeTimeText = (TextView) view.findViewById(R.id.lifeTimeBtnText);
    headerView = (TextView) view.findViewById(R.id.sixMnthHeader);
    closeBtn = (ImageButton) view.findViewById(R.id.closeBtn);
    subscribeBtn = (Button) view.findViewById(R.id.subscribeBtn);
    payControlsGroup = (Group) view.findViewById(R.id.payControlsGroup);

    // In this branch the product buttons, headers and pay group keep the references found from the
    // root above; only the close, subscribe, progress, list and description views come from
    // container B.
    if ( paywallVariant.equals("B") ) {
      ConstraintLayout paywallContainerB = (ConstraintLayout) view.findViewById(R.id.paywallContainerB);
      RecyclerView recyclerView = (RecyclerView) paywallContainerB.findViewById(R.id.recyclerView);
      closeBtn = (ImageButton) paywallContainerB.findViewById(R.id.closeBtn);
      subscribeBtn = (Button) paywallContainerB.findViewById(R.id.subscribeBtn);
      loadingBillingInfoProgress = (ProgressBar) paywallContainerB.findViewById(R.id.loadingBillingInfoProgress);

      adapter = new FeaturesAdapter(getContext(), mGlideRequestManager);
      new FeaturesItem(getContext());
      adapter.setData(FeaturesItem.Companion.getFeatureItems(), FeaturesItem.Companion.getFeatureTitle());
      recyclerView.setAdapter(new CyclicAdapter(adapter));
      recyclerView.getLayoutManager().scrollToPosition(250);
      productDescription = (TextView) paywallContainerB.findViewById(R.id.sku_descr_lbl);
      // INVISIBLE hides container A while keeping its space in the layout.
      view.findViewById(R.id.paywallContainerA).setVisibility(View.INVISIBLE);
      view.findViewById(R.id.paywallContainerB).setVisibility(View.VISIBLE);
    } else if ( paywallVariant.equals("C") ) {
      ConstraintLayout paywallContainerC = (ConstraintLayout) view.findViewById(R.id.paywallContainerC);
      RecyclerView recyclerView = (RecyclerView) paywallContainerC.findViewById(R.id.recyclerView);
      closeBtn = (ImageButton) paywallContainerC.findViewById(R.id.closeBtn);
      subscribeBtn = (Button) paywallContainerC.findViewById(R.id.subscribeBtn);
      loadingBillingInfoProgress = (ProgressBar) paywallContainerC.findViewById(R.id.loadingBillingInfoProgress);

      // Every product view is looked up again inside container C so the copies there are wired,
      // not the first match found from the root.
      sixMonthSub = paywallContainerC.findViewById(R.id.sixMonthSubsBtn);
      monthSub = paywallContainerC.findViewById(R.id.monthSubsBtn);
      lifeTimeBtn = paywallContainerC.findViewById(R.id.lifeTimeBtn);
      sixMonthSubHeader = (TextView) paywallContainerC.findViewById(R.id.sixMonthSubsBtnHeader);
      sixMonthSubText = (TextView) paywallContainerC.findViewById(R.id.sixMonthSubsBtnText);
      monthSubHeader = (TextView) paywallContainerC.findViewById(R.id.monthSubsBtnHeader);
      monthSubText = (TextView) paywallContainerC.findViewById(R.id.monthSubsBtnText);
      lifeTimeHeader = (TextView) paywallContainerC.findViewById(R.id.lifeTimeBtnHeader);
      lifeTimeText = (TextView) paywallContainerC.findViewById(R.id.lifeTimeBtnText);
      payControlsGroup = (Group) paywallContainerC.findViewById(R.id.payControlsGroup);
      headerView = (TextView) paywallContainerC.findViewById(R.id.sixMnthHeader);

      adapter = new FeaturesAdapter(getContext(), mGlideRequestManager);
      new FeaturesItem(getContext());
      adapter.setData(FeaturesItem.Companion.getFeatureItems(), FeaturesItem.Companion.getFeatureTitle());
      recyclerView.setAdapter(new CyclicAdapter(adapter));
      recyclerView.getLayoutManager().scrollToPosition(250);
      productDescription = (TextView) paywallContainerC.findViewById(R.id.sku_descr_lbl);
      view.findViewById(R.id.paywallContainerA).setVisibility(View.INVISIBLE);
      view.findViewById(R.id.paywallContainerC).setVisibility(View.VISIBLE);
    } else {
      // Any other variant keeps all views from the root lookups, including the description and
      // progress bar.
      productDescription = (TextView) view.findViewById(R.id.sku_descr_lbl);
      loadingBillingInfoProgress = (ProgressBar) view.findViewById(R.id.loadingBillingInfoProgress);
    }

    // Clicks on the outer button, its header and its text all reach onClick, which maps each of
    // the three ids to the same product.
    sixMonthSub.setOnClickListener(this);
    sixMonthSub.setSelected(true);
    monthSub.setOnClickListener(this);
    lifeTimeBtn.setOnClickListener(this);

    sixMonthSubHeader.setOnClickListener(this);
    sixMonthSubText.setOnClickListener(this);

    monthSubHeader.setOnClickListener(this);
    monthSubText.setOnClickListener(this);

    lifeTimeHeader.setOnClickListener(this);
    lifeTimeText.setOnClickListener(this);
    headerView.setSelected(true);

    // Starts with the first product selected, matching the default value of selectedProduct.
    sixMonthSub.setSelected(true);
    sixMonthSubHeader.setSelected(true);
    sixMonthSubText.setSelected(true);

    subscribeBtn.setOnClickListener(this);

    if ( getArguments() != null && getArguments().getBoolean(CLOSE_BUTTON_KEY, false) ) {
      closeBtn.setVisibility(View.GONE);
    } else {
      // When shown, a close tap logs "paywall_close" and then either returns through the host or
      // leaves via an interstitial.
      closeBtn.setOnClickListener((v) -> {
        if ( mFirebaseAnalytics != null ) {
          mFirebaseAnalytics.logEvent("paywall_close", null);
        }
        if ( isUnlockedFeature && getActivity() != null ) {
          ((CommandsRouter) getActivity()).closeIntro(true);
        } else {
          // Passes the activity's finish as the callback given to the ad helper, so the activity
          // is finished through that call.
          AdmobHelp.getInstance().showInterstitialAd(requireActivity()::finish,
              AdmobHelp.TypeInterstitial.EDIT_CLOSE);
        }
      });
    }

  }

  @Override
  public void onResume() {
    super.onResume();
    // If no subscription details have been posted yet when the fragment resumes, a non-cancelable
    // dialog is shown whose only button closes the screen through the host.
    if ( billingViewModel.getSubscriptionsDetails().getValue() == null ) {
      new AlertDialog.Builder(getContext())
          .setMessage(R.string.purchases_are_not_available)
          .setCancelable(false)
          .setPositiveButton(android.R.string.ok, (dialog, which) -> ((CommandsRouter) getActivity()).closeIntro(true))
          .show();
    }
  }

  /**
   * Converts micros to units with float division and two decimals in Locale.US, so 4990000 micros
   * becomes "4.99" followed by a space and the currency symbol; the button text is returned and
   * the description is stored as a side effect.
   */
  private String getMonthSubscriptionTexts(SkuDetails monthPlan) {
    Currency currency = Currency.getInstance(monthPlan.getPriceCurrencyCode());
    String price = String.format(Locale.US, "%.2f", monthPlan.getPriceAmountMicros() / 1000000f) + " " + currency.getSymbol();

    String productBtnTxt = getString(R.string.paywall_six_month_btn_text, price);
    sixMonthProductDescr = getString(R.string.subs_six_months_descr, price);
    return productBtnTxt;
  }

  /**
   * Same price formatting for the second button; stores its text in monthProductDescr.
   */
  private String getAnnualSubscriptionTexts(SkuDetails monthPlan) {
    Currency currency = Currency.getInstance(monthPlan.getPriceCurrencyCode());
    String price = String.format(Locale.US, "%.2f", monthPlan.getPriceAmountMicros() / 1000000f) + " " + currency.getSymbol();

    String productBtnTxt = getString(R.string.paywall_year_btn_text, price);
    monthProductDescr = getString(R.string.subs_year_descr, price);
    return productBtnTxt;
  }

  /**
   * Same price formatting for the lifetime in-app product; stores its text in
   * lifeTimeProductDescr.
   */
  private String getLifetimeInappTexts(SkuDetails monthPlan) {
    Currency currency = Currency.getInstance(monthPlan.getPriceCurrencyCode());
    String price = String.format(Locale.US, "%.2f", monthPlan.getPriceAmountMicros() / 1000000f) + " " + currency.getSymbol();

    String productBtnTxt = getString(R.string.paywall_lifetime_btn_text, price);
    lifeTimeProductDescr = getString(R.string.subs_lifetime_descr, price);
    return productBtnTxt;
  }

  /**
   * Product id of the current choice, starting with "pe_monthly_3dt" to match the views selected
   * in onViewCreated; the subscribe branch maps it to a buy method.
   */
  private String selectedProduct = "pe_monthly_3dt";


  @Override
  public void onClick(View v) {
    int id = v.getId();
    // Tapping the product that is already selected first runs onClick with subscribeBtn, starting
    // the purchase, and then applies the same selection again.
    if ( id == R.id.sixMonthSubsBtn || id == R.id.sixMonthSubsBtnHeader || id == R.id.sixMonthSubsBtnText ) {
      // A second tap on the already selected product starts the purchase
      if ( selectedProduct.equals("pe_monthly_3dt") ) {
        onClick(subscribeBtn);
      }
      productDescription.setText(sixMonthProductDescr);
      headerView.setSelected(true);
      sixMonthSub.setSelected(true);
      sixMonthSubHeader.setSelected(true);
      sixMonthSubText.setSelected(true);
      // The first product's text is dimmed to 0.7 only while it is selected; the other two
      // branches restore full alpha.
      sixMonthSubText.setAlpha(0.7f);
      monthSub.setSelected(false);
      monthSubHeader.setSelected(false);
      monthSubText.setSelected(false);
      lifeTimeBtn.setSelected(false);
      lifeTimeHeader.setSelected(false);
      lifeTimeText.setSelected(false);
      selectedProduct = "pe_monthly_3dt";
    } else if ( id == R.id.monthSubsBtn || id == R.id.monthSubsBtnHeader || id == R.id.monthSubsBtnText ) {
      if ( selectedProduct.equals("pe_annual") ) {
        onClick(subscribeBtn);
      }
      productDescription.setText(monthProductDescr);
      // headerView is selected only together with the first product.
      headerView.setSelected(false);
      monthSub.setSelected(true);
      monthSubHeader.setSelected(true);
      monthSubText.setSelected(true);
      sixMonthSubText.setAlpha(1.0f);
      sixMonthSub.setSelected(false);
      sixMonthSubHeader.setSelected(false);
      sixMonthSubText.setSelected(false);
      lifeTimeBtn.setSelected(false);
      lifeTimeHeader.setSelected(false);
      lifeTimeText.setSelected(false);
      selectedProduct = "pe_annual";
    } else if ( id == R.id.lifeTimeBtn || id == R.id.lifeTimeBtnHeader || id == R.id.lifeTimeBtnText ) {
      if ( selectedProduct.equals("pe_lifetime") ) {
        onClick(subscribeBtn);
      }
      productDescription.setText(lifeTimeProductDescr);
      headerView.setSelected(false);
      lifeTimeBtn.setSelected(true);
      lifeTimeHeader.setSelected(true);
      lifeTimeText.setSelected(true);
      sixMonthSub.setSelected(false);
      sixMonthSubHeader.setSelected(false);
      sixMonthSubText.setSelected(false);
      sixMonthSubText.setAlpha(1.0f);
      monthSub.setSelected(false);
      monthSubHeader.setSelected(false);
      monthSubText.setSelected(false);
      selectedProduct = "pe_lifetime";
    } else if ( id == R.id.subscribeBtn ) {
      Log.d("analytics", "paywall_subscribe_tap_" + from);
      if ( mFirebaseAnalytics != null ) {
        mFirebaseAnalytics.logEvent("paywall_subscribe_tap_" + from, null);
      }
      // Each product id maps to one view model call; an id outside these three starts nothing
      // after the tap is logged.
      if ( selectedProduct.equals("pe_monthly_3dt") ) {
        billingViewModel.buySixMonthSubscription();
      } else if ( selectedProduct.equals("pe_annual") ) {
        billingViewModel.buyBuyMonthlySubscription();
      } else if ( selectedProduct.equals("pe_lifetime") ) {
        billingViewModel.buyAlltimeSubscription();
      }
    }
  }

  @Override
  public void onGlobalLayout() {

    // While the lifetime header is GONE the method returns early and keeps the listener
    // registered, so sizing is retried on a later layout pass.
    if ( lifeTimeHeader.getVisibility() == View.GONE )
      return;

    if ( getView() != null ) {
      // Removing the listener here makes the sizing run once per view.
      getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    lifeSubsCaption = (String) lifeTimeHeader.getText();
    monthSubsCaption = (String) monthSubHeader.getText();
    trialSubsCaption = (String) sixMonthSubHeader.getText();

    // The annual caption's longest word is used only if strictly longer than the lifetime one,
    // otherwise lifetime wins; for example "Yearly plan" against "Lifetime" picks the lifetime
    // header with "Lifetime".
    String maxStr = findTheLagestWord(monthSubsCaption);
    String lifeWord = findTheLagestWord(lifeSubsCaption);
    String trialWord = findTheLagestWord(trialSubsCaption);
    String caption;
    TextView changeStyleView;

    if ( maxStr.length() > lifeWord.length() ) {
      caption = monthSubsCaption;
      changeStyleView = monthSubHeader;
    } else {
      maxStr = lifeWord;
      caption = lifeSubsCaption;
      changeStyleView = lifeTimeHeader;
    }

    // The trial header replaces the choice only when its longest word is longer than the whole
    // chosen caption, not just that caption's longest word.
    if ( trialWord.length() > caption.length() ) {
      maxStr = trialWord;
      changeStyleView = sixMonthSubHeader;
    }

    // Shrink the text until the longest word fits, then apply that size to all headers
    float newSize = changeStyleView.getTextSize() / getResources().getDisplayMetrics().scaledDensity;

    // Each pass lowers the size by 2 sp from the current size, for example 20 then 18 then 16,
    // until the word measures under 92% of the header width; if it already fits, newSize keeps the
    // starting size.
    while (isTooLarge(changeStyleView, maxStr)) {
      newSize = changeStyleView.getTextSize() / getResources().getDisplayMetrics().scaledDensity - 2;
      changeStyleView.setTextSize(newSize);
    }

    // All three headers get the same size so they match, and each caption is set again after
    // resizing.
    sixMonthSubHeader.setTextSize(newSize);
    sixMonthSubHeader.setText(trialSubsCaption);

    lifeTimeHeader.setTextSize(newSize);
    lifeTimeHeader.setText(lifeSubsCaption);

    monthSubHeader.setTextSize(newSize);
    monthSubHeader.setText(monthSubsCaption);

  }


  private boolean isTooLarge(TextView text, String word) {
    float pixels = text.getPaint().measureText(word);
    // For example a header measured 250 px wide counts as too small for any word of 230 px or
    // more.
    return pixels >= text.getMeasuredWidth() * 0.92;
  }

  private String findTheLagestWord(String text) {
    // Splits on single spaces only; on equal lengths the earlier word wins, and an empty caption
    // yields the empty string.
    String[] words = text.split(" ");
    String theLagestWord = "";
    for (int i = 0; i < words.length; i++) {
      if ( words[i].length() > theLagestWord.length() )
        theLagestWord = words[i];
    }
    return theLagestWord;
  }
}
