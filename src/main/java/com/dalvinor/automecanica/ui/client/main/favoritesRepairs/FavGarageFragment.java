/*
 * Lists the client's favorite garages inside the tow-crane layout, hiding the floating button and
 * toolbar and retitling the header. FavGaragePresenter loads the list when the view is created and
 * reports back through showFavGarage, showErrorAlert and setAdapterError. An empty list, or a
 * failed load, swaps in an EmptyAdapter message. Tapping a garage opens RateActivity for result,
 * and a successful rating reloads the favorites. Subscriptions are disposed when the view is
 * destroyed.
 */
package com.dalvinor.automecanica.ui.client.main.favoritesRepairs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.dalvinor.automecanica.R;
import com.dalvinor.automecanica.adapters.EmptyAdapter;
import com.dalvinor.automecanica.data.entity.Favorite;
import com.dalvinor.automecanica.data.entity.ServiceProvider;
import com.dalvinor.automecanica.general.rate.RateActivity;

import java.util.ArrayList;

/**
 * Fragment para desplegar los talleres favoritos del Cliente con el mismo
 * diseño de las Grúas
 */
public class FavGarageFragment extends Fragment implements FavGarageContract.View, FavGarageAdapter.OnClickItem {

    private RecyclerView mRecyclerView;
    private TextView cantItems;
    private FavGaragePresenter mPresenter;
    private SweetAlertDialog mSweetAlertDialog;


    /*
     *   Metodo invocado cuando la vista se destruye
     * */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Disposes the presenter's subscriptions. onCreateView builds a new presenter each time,
        // so a recreated view starts with a fresh composite.
        mPresenter.cleanDisposables();
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reuses the crane screen layout; the views that this screen does not need are hidden
        // below.
        View view = inflater.inflate(R.layout.activity_crane, container, false);
        mRecyclerView = view.findViewById(R.id.mList);

        View fabDialog = view.findViewById(R.id.fabDialog);
        fabDialog.setVisibility(View.GONE);

        View toolView = view.findViewById(R.id.mTool);
        toolView.setVisibility(View.GONE);

        TextView titleView = view.findViewById(R.id.auxilio);
        titleView.setText(getString(R.string.talleres));

        cantItems = view.findViewById(R.id.towingCant);


        // The response arrives later on the main thread, so the layout manager set below is in
        // place before any adapter is attached.
        mPresenter = new FavGaragePresenter(this , getContext());
        mPresenter.getMyFavoritesGarage();

        LinearLayoutManager managerFav = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        mRecyclerView.setLayoutManager(managerFav);

        return view;
    }

    /**
     * MetodoPropio:
     * Muestra la ventana de progreso
     */
    @Override
    public void showProgressDialog() {
        // Each call replaces the stored dialog, and hideProgressDialog dismisses the latest one.
        mSweetAlertDialog = new SweetAlertDialog(getContext(), SweetAlertDialog.PROGRESS_TYPE)
                .setTitleText(getString(R.string.app_name));
        mSweetAlertDialog.show();
    }

    /**
     * MetodoPropio:
     * Oculta la ventana de progreso
     */
    @Override
    public void hideProgressDialog() {
        mSweetAlertDialog.dismiss();
    }

    /**
     * MetodoPropio:
     * Muestra mensaje de error.
     * @param message texto del error
     */
    @Override
    public void showErrorAlert(String message) {
        SweetAlertDialog mSweetAlertDialog = new SweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE);
        mSweetAlertDialog.setTitleText(getString(R.string.alert_title_error));
        mSweetAlertDialog.setContentText(message);
        mSweetAlertDialog.show();
    }


    /**
     * Metodo que obtienen desde el presenter los talleres favoritos y los muestra
     * en una vista
     *
     * @param listFavoriteGarage lista de talleres
     */
    @Override
    public void showFavGarage(ArrayList<Favorite> listFavoriteGarage) {

        // Null or empty lists both end up in the empty-state branch; for example, 4 favorites set
        // the counter to "4", and none sets it to "0".
        if (listFavoriteGarage != null && listFavoriteGarage.size() > 0) {
            FavGarageAdapter mFavGarageAdapter = new FavGarageAdapter(listFavoriteGarage);
            mFavGarageAdapter.setOnClickItem(this);
            mRecyclerView.setAdapter(mFavGarageAdapter);
            cantItems.setText(Integer.toString(listFavoriteGarage.size()));
        } else {
            setAdapterError(getString(R.string.favorites_empty_title), getString(R.string.favorites_empty_description));
            cantItems.setText("0");
        }
    }

    @Override
    public void setAdapterError(String failTitle, String failDescription) {
        if (failDescription == null) {
            // This branch is taken when the presenter's error path passes a null description.
            // indexOf returns the position of the first '*' in the text, or -1 when there is none.
            mRecyclerView.setAdapter(new EmptyAdapter(failTitle, R.drawable.ic_favorite_filled, failTitle.indexOf('*')));
        } else {
            mRecyclerView.setAdapter(new EmptyAdapter(failTitle, failDescription, R.drawable.ic_favorite_filled, failDescription.indexOf('*')));
        }
    }

    /**
     *Metodo heradado de FavGarageAdapter que nos devuelve el favorito que queremos agregar como calificado
     * @param favoriteGarage recibimos el taller que queremos calificar desde la lista de favoritos
     */
    @Override
    public void onClickGarage(Favorite favoriteGarage) {
        Intent intent = new Intent(getContext(), RateActivity.class);
        intent.putExtra("BEFORE_ACTIVITY_MAP", "BEFORE_ACTIVITY_MAP");
        // The Favorite is wrapped in a ServiceProvider for the rating screen, together with a
        // marker extra naming the caller.
        intent.putExtra("ARG_SERVICE_PROVIDER", new ServiceProvider(favoriteGarage));
        // Request code 10 is the one that onActivityResult checks before reloading.
        startActivityForResult(intent, 10);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK for request code 10 reloads the list; a cancelled rating leaves the
        // current rows as they are.
        if (resultCode == Activity.RESULT_OK && requestCode == 10) {
            mPresenter.getMyFavoritesGarage();
        }
    }
}
