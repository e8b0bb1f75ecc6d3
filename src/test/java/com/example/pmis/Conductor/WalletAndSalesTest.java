/*
 * Robolectric tests of the wallet and sales screens, opened from the conductor home's cards. Each
 * test checks that back does not leave the screen and that only its in-app up control returns to
 * ConductorHome, finishing the screen.
 */
package com.example.pmis.Conductor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import com.example.pmis.AppTest;
import com.example.pmis.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class WalletAndSalesTest extends AppTest {

    @Test
    public void theParkingSpaceCardOpensTheWalletWhoseSlideOpensTheConfirmSheet() throws Exception {
        ConductorHome home = signIn("conductor", "park2026");
        home.findViewById(R.id.parking_space).performClick();
        MyWallet wallet = next(home);
        // Sliding on the wallet opens a dialog sheet. Sliding its confirm control closes the sheet
        // and shows the toast this test expects.
        slide(wallet.findViewById(R.id.slideToSale));
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        slide(sheet.findViewById(R.id.slideToConfirmSaleAmount));
        assertFalse(sheet.isShowing());
        assertEquals("Meooow", ShadowToast.getTextOfLatestToast());

        wallet.onBackPressed();
        assertSnackbar(wallet, "Back button disabled, use in app navigation");
        up(wallet, R.id.includeInProfile);
        assertEquals(ConductorHome.class.getName(), shadowOf(wallet).getNextStartedActivity().getComponent().getClassName());
        assertTrue(wallet.isFinishing());
    }

    @Test
    public void theDailySalesCardOpensSalesWhichLeavesByItsArrowOnly() throws Exception {
        ConductorHome home = signIn("conductor", "park2026");
        home.findViewById(R.id.daily_sales).performClick();
        Sales sales = next(home);
        // On sales, back leaves the activity not finishing; only the up control starts
        // ConductorHome.
        sales.onBackPressed();
        assertFalse(sales.isFinishing());
        up(sales, R.id.includeInProfile);
        assertEquals(ConductorHome.class.getName(), shadowOf(sales).getNextStartedActivity().getComponent().getClassName());
        assertTrue(sales.isFinishing());
    }
}
