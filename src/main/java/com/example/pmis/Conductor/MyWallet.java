/*
 * Shows a wallet screen where sliding the sale control opens a non-cancelable confirmation bottom
 * sheet, and sliding its confirm control closes the sheet and shows a toast. The system back key
 * only shows a Snackbar; leaving goes through the toolbar arrow, which reopens ConductorHome.
 */
package com.example.pmis.Conductor;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.example.pmis.R;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;
import com.ncorti.slidetoact.SlideToActView;

import java.util.Objects;

import maes.tech.intentanim.CustomIntent;

public class MyWallet extends AppCompatActivity {

    SlideToActView slideToSale,slideToConfirmSaleAmount;
    Toolbar toolbars;
    BottomSheetDialog bottomSheetDialog;

    @Override
    public void onBackPressed() {
        Snackbar.make(findViewById(android.R.id.content), " Back button disabled, use in app navigation", Snackbar.LENGTH_LONG).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wallet);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

        toolbars=findViewById(R.id.includeInProfile);
        slideToSale=findViewById(R.id.slideToSale);

        setSupportActionBar(toolbars);
        // requireNonNull fails at once if setSupportActionBar did not install the toolbar as the
        // action bar.
        Objects.requireNonNull(getSupportActionBar()).setTitle("");
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        // One dialog instance is created here and reused for every slide.
        bottomSheetDialog=new BottomSheetDialog(this, R.style.confirmSaleDialog);

        onBackArrowPressed();
        initBottomSheet();
    }



    private void initBottomSheet() {
        // The sheet layout is inflated once. slideToConfirmSaleAmount exists only inside it, so it
        // must be looked up on bottomSheetView rather than on the activity.
        View bottomSheetView = LayoutInflater.from(getApplicationContext()).inflate(
                R.layout.auth_sheet,
                findViewById(R.id.confirm_sale_layout));

        bottomSheetDialog.setContentView(bottomSheetView);


        slideToSale.setOnSlideCompleteListener(new SlideToActView.OnSlideCompleteListener() {
            @Override
            public void onSlideComplete(SlideToActView slideToActView) {

                bottomSheetDialog.setCancelable(false);
                bottomSheetDialog.show();

                // Each slider is reset after it completes so it can be used again.
                slideToSale.resetSlider();

            }
        });

        slideToConfirmSaleAmount=bottomSheetView.findViewById(R.id.slideToConfirmSaleAmount);

        slideToConfirmSaleAmount.setOnSlideCompleteListener(new SlideToActView.OnSlideCompleteListener() {
            @Override
            public void onSlideComplete(SlideToActView slideToActView) {

                bottomSheetDialog.dismiss();
                Toast.makeText(MyWallet.this, "Meooow", Toast.LENGTH_SHORT).show();

                slideToConfirmSaleAmount.resetSlider();

            }
        });

    }

    private void onBackArrowPressed(){
        // Returns home with the reverse transition and finishes this screen.
        toolbars.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(MyWallet.this, ConductorHome.class);
                startActivity(i);
                CustomIntent.customType(MyWallet.this,"right-to-left");
                MyWallet.this.finish();
            }
        });
    }
}
