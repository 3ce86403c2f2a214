/*
 * Shows the stored volume controllers in a list and turns each edit into a saved row plus a
 * SoundManager call for that stream. Data comes from MainViewModel's volumeList LiveData into
 * VolumeAdapter, and adapter callbacks go back through mViewModel.updateVolume. State changes also
 * start or stop the volume service, depending on whether any row is still in a state other than
 * NONE. While resumed, the fragment is SoundManager's level listener, so volume changes made
 * elsewhere update the matching row. The options menu opens settings or the rate dialog, and each
 * is followed by an interstitial ad.
 */
package galsania.mediaandcalls.fragments;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import galsania.mediaandcalls.AdsHelper;
import galsania.mediaandcalls.R;
import galsania.mediaandcalls.activities.MainActivity;
import galsania.mediaandcalls.adapters.VolumeAdapter;
import galsania.mediaandcalls.db.dao.State;
import galsania.mediaandcalls.db.dao.VolumeControllerEntity;
import galsania.mediaandcalls.tools.SoundManager;
import galsania.mediaandcalls.tools.Tools;
import galsania.mediaandcalls.viewModels.MainViewModel;

public class MainFragment extends Fragment implements SoundManager.OnVolumeLevelChangedListener{

    private MainViewModel mViewModel;
    private VolumeAdapter volumeAdapter;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        return inflater.inflate(R.layout.main_fragment, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Created in onCreate so it exists before onViewCreated subscribes to volumeList and
        // before onStart asks it to load.
        mViewModel = new ViewModelProvider(this).get(MainViewModel.class);
    }

    @Override
    public void onStart() {
        super.onStart();
        ((MainActivity)requireActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        ((MainActivity)requireActivity()).getSupportActionBar().setTitle(R.string.volume_locked);
        // Reloads the list on every start, so returning from settings refreshes the rows through
        // the volumeList observer.
        mViewModel.getAllVolumes();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must run before observe, because the observer writes into volumeAdapter, which initList
        // creates; LiveData may deliver a held value at once.
        initList(view);
        // Bound to the view lifecycle, so the observer is dropped when the view is destroyed and
        // is not stacked when the view is recreated.
        mViewModel.volumeList.observe(getViewLifecycleOwner(), volumeControllerEntities -> {
            volumeAdapter.setData(volumeControllerEntities);
        });


        AdsHelper.loadAndShowNative(getActivity(), getLayoutInflater(), R.layout.native_ad_layout,
                view.findViewById(R.id.native_ad_container));

    }

    private void initList(View view) {
        RecyclerView recyclerView = view.findViewById(R.id.recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        recyclerView.setHasFixedSize(true);
        volumeAdapter  = new VolumeAdapter(new  VolumeAdapter.Callback() {
            @Override
            public void onRangeBarValueChanged(VolumeControllerEntity volumeControllerEntity, int streamType) {
                // Saves the new range bounds first, then hands the same bounds to SoundManager for
                // the stream whose slider moved.
                mViewModel.updateVolume(volumeControllerEntity);
                SoundManager.getInstance().updateRangeStreamVolume(requireActivity(), streamType, volumeControllerEntity.getRangeMin(),
                        volumeControllerEntity.getRangeMax(), true);
            }

            @Override
            public void onSeekBarValueChanged(VolumeControllerEntity volumeControllerEntity, int streamType) {
                mViewModel.updateVolume(volumeControllerEntity);
                // after changing the slider we pass the volume to be fixed to
                SoundManager.getInstance().updateStreamVolume(getActivity(), streamType,
                        volumeControllerEntity.getCurrentVolume(), true);
            }

            @Override
            public void onStateChanged(VolumeControllerEntity volumeControllerEntity, int streamType, State state) {
                mViewModel.updateVolume(volumeControllerEntity);
                // In RANGE state the live stream volume is pulled inside the saved bounds, e.g.
                // with min 3 and max 10 a volume of 1 becomes 3, 12 becomes 10, and 5 stays as it
                // is.
                if(state== State.RANGE){
                    int min = volumeControllerEntity.getRangeMin();
                    int max = volumeControllerEntity.getRangeMax();
                    AudioManager audioManager = (AudioManager) requireActivity().getSystemService(Context.AUDIO_SERVICE);
                    int currentVolume = audioManager.getStreamVolume(streamType);
                    if(currentVolume < min){
                        SoundManager.getInstance().updateStreamVolume(getActivity(), streamType, min, false);
                    } else if (currentVolume > max){
                        SoundManager.getInstance().updateStreamVolume(getActivity(), streamType, max, false);
                    }
                }
                // check if there are locks running in background to enable / disable Foreground service of the app
                if (hasGalsaNia(volumeAdapter.getData())) {
                    Tools.launchVolumeService(requireContext());
                } else {
                    Tools.stopVolumeService(requireContext());
                }
            }
        });
        recyclerView.setAdapter(volumeAdapter);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.main_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
        // findItem only finds the rate item after the menu resource has been inflated above.
        MenuItem rateMenu = menu.findItem(R.id.rateMenu);

        // The rate entry's visibility is decided by MainActivity each time the menu is built.
        rateMenu.setVisible(((MainActivity)requireActivity()).shouldShowRateDialog());


    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Both handled items do their action, show an interstitial and return true to consume the
        // click; any other item returns false so other handlers may take it.
        switch (item.getItemId()) {
            case R.id.settingsMenu:
                Navigation.findNavController(requireView()).navigate(R.id.action_mainFragment_to_settingsFragment);
                AdsHelper.showInter(getActivity());
                return true;
            case R.id.rateMenu:
                ((MainActivity)requireActivity()).showRateDialog();
                AdsHelper.showInter(getActivity());
                return true;
            default:
                break;
        }

        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listens only while resumed and pairs with the null set in onPause, so no level callback
        // reaches the fragment after it pauses.
        SoundManager.getInstance().setOnVolumeLevelChangedListener(this);
    }

    @Override
    public void onPause() {
        SoundManager.getInstance().setOnVolumeLevelChangedListener(null);
        super.onPause();
    }

    @Override
    public void onLevelChanged(int streamType, int volume) {
        // Updates the first row whose stream type matches, then gives the list back to the adapter
        // so it redraws; if no row matches, nothing changes.
        List<VolumeControllerEntity> volumeList = volumeAdapter.getData();
        for (VolumeControllerEntity volumeController : volumeList) {
            if (volumeController.getStreamType() == streamType) {
                volumeController.setCurrentVolume(volume);
                volumeAdapter.setData(volumeList);
                break;
            }
        }
    }

    public boolean hasGalsaNia(List<VolumeControllerEntity> volumeControllerEntities){

        // True as soon as any row's state is not NONE, and false for an empty list or when every
        // row is NONE.
        boolean result = false;
        for (VolumeControllerEntity volumeControllerEntity : volumeControllerEntities) {
            if(volumeControllerEntity.getState() != State.NONE)
                result = true;
        }
        return result;
    }
}
