/*
 * Keeps the deco frame list for the screen and runs frame downloads. refreshFrames, removeDownload
 * and downloadFrame each read rows from obdeNexRepository and hand them to replaceFrames, which
 * refills the shared sortedFrames set and passes p.E0 of it to frameListSubject.onNext; getFrames
 * exposes that stream filtered to frames available at emission time. pendingDownloads maps frame
 * ids to the b_2 of a running download, and toItem, isDownloading and cancelDownload read it to
 * report or stop loading.
 */
package com.linecorp.usersticker.model.viewmodel;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.k0;

import com.linecorp.usersticker.data.repository.DecoFrameRepository;
import com.linecorp.usersticker.file.ObdeNexFileManager;
import com.linecorp.usersticker.model.ObdeNex;
import com.linecorp.usersticker.model.Identifiable;
import com.linecorp.usersticker.model.Iso8601DateTime;
import com.linecorp.usersticker.network.service.CaldaNorService;
import com.linecorp.usersticker.realm.object.ObdeNexObject;
import com.linecorp.usersticker.sync.DataSynchronizer;

import e.a.b.b.a0;
import e.a.b.b.e_2;
import e.a.b.b.r;
import e.a.b.m.b_2;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import kotlin.b0;
import kotlin.d0.p;
import kotlin.g0.d_2;
import kotlin.j0.d.l;

import okhttp3.ResponseBody;

public final class ObdeNexViewModel extends k0 {
    private final CaldaNorService caldaNorService;
    private final DecoFrameRepository obdeNexRepository;
    private final ObdeNexFileManager obdeNexFileManager;

    public ObdeNexViewModel(
            CaldaNorService caldaNorService,
            DecoFrameRepository obdeNexRepository,
            ObdeNexFileManager obdeNexFileManager
    ) {
        this.caldaNorService = caldaNorService;
        this.obdeNexRepository = obdeNexRepository;
        this.obdeNexFileManager = obdeNexFileManager;
        // Field initializers run before this body, so the other fields already exist here even
        // though obdeNexList is declared further down.
        obdeNexList = new DataSynchronizer<>(caldaNorService.getDecos(), obdeNexRepository);
        // Removes the stored files of frames that were deleted.
        obdeNexList.setOnDeletedListener(deletedObdeNex -> {
            obdeNexFileManager.delete(((ObdeNex) deletedObdeNex).getId());
            return b0.a;
        });
    }

    /**
     * A TreeSet treats frames whose comparison result is zero as one element and keeps only the
     * first one added. Frames with equal sort orders are further ordered by id, so both are kept.
     */
    private final TreeSet<ObdeNex> sortedFrames = new TreeSet<>((one, other) -> {
            int bySortOrder = l.j(one.getSortOrder(), other.getSortOrder());
            return bySortOrder != 0 ? bySortOrder : Long.compare(one.getId(), other.getId());
    });

    /**
     * replaceFrames is the only place this class feeds the subject, so each new list for getFrames
     * subscribers starts there.
     */
    private final e.a.b.m.c_2<List<ObdeNex>> frameListSubject = e.a.b.m.c_2.d();

    /**
     * The filter runs on each emitted list with the clock read at that moment, so an item for
     * which isAvailableToUser later turns false stays in the last emitted list until a newer list
     * arrives.
     */
    private final r<List<ObdeNex>> frameListObservable = frameListSubject.replay(1).b(0)
            .map(latestLocalObdeNexList -> {
                Iso8601DateTime newDateTime = Iso8601DateTime.Companion.getNow();
                List<ObdeNex> availableFrames = new ArrayList<>();
                for (ObdeNex item : latestLocalObdeNexList) {
                    if (item.isAvailableToUser(newDateTime)) {
                        availableFrames.add(item);
                    }
                }
                return availableFrames;
            });

    /**
     * Keyed by frame id; an entry lives from the start of downloadFrame until cancelDownload or
     * one of downloadFrame's chain lambdas removes it.
     */
    private final Map<Long, b_2> pendingDownloads = new LinkedHashMap<>();

    @NonNull
    private final DataSynchronizer<ObdeNexObject, ObdeNex, DecoFrameRepository> obdeNexList;


    /**
     * Clearing first drops frames missing from the new list. Example: inputs (id 7, order 2), (id
     * 3, order 2), (id 7, order 2) leave two frames, id 3 before id 7, because the repeated pair
     * compares as zero and the first copy is kept.
     */
    private final void replaceFrames(List<ObdeNex> newDecoFrames) {
        sortedFrames.clear();
        sortedFrames.addAll(newDecoFrames);
        frameListSubject.onNext(p.E0(sortedFrames));
    }

    @NonNull
    private final a0<List<ObdeNex>> getAvailableFrames() {
        // AllQuery adds no conditions, so every stored row is read; availability is filtered
        // later, in refreshFrames's switchMap or in frameListObservable.
        a0<List<ObdeNex>> frames = obdeNexRepository.getAll(AllQuery.instance)
                .E(e.a.b.a.d.b_2.d());
        l.f(frames, "obdeNexRepository.getA\u2026dSchedulers.mainThread())");
        return frames;
    }

    @NonNull
    public final e_2 refreshFrames() {
        // The repository read is combined with obdeNexList.synchronize(); each list reaching
        // switchMap is filtered by isAvailableToUser at that moment and stored through
        // replaceFrames, then ignoreElements drops it, so the returned e_2 carries no list and
        // callers receive it through getFrames.
        return a0.e(getAvailableFrames(), obdeNexList.synchronize())
                .m(e.a.b.l.a.d())
                .x()
                .switchMap(latestLocalObdeNexList -> {
                    Iso8601DateTime newDateTime = Iso8601DateTime.Companion.getNow();
                    List<ObdeNex> availableFrames = new ArrayList<>();
                    for (ObdeNex item : latestLocalObdeNexList) {
                        if (item.isAvailableToUser(newDateTime)) {
                            availableFrames.add(item);
                        }
                    }
                    return r.just(availableFrames);
                })
                .doOnNext(obdeNexList -> replaceFrames(obdeNexList))
                .ignoreElements()
                .j(() -> j.a.a.h("Completed refreshing deco frame list"))
                .k(error -> j.a.a.f(error, "Error occurred while refreshing deco frame list."));
    }

    @Nullable
    public final Object removeDownload(long id, @NonNull d_2<? super b0> continuation) {
        // Order matters: the downloaded flag is cleared first, then the files for id are deleted,
        // then all rows are read again and replace the frame list, so the reload comes after the
        // update.
        e_2 completable = obdeNexRepository.update(id, ResetDownloaded.instance).j(() -> obdeNexFileManager.delete(id)).e(getAvailableFrames()).p((updatedObdeNexList) -> {
            replaceFrames(updatedObdeNexList);
            return e_2.f();
        });
        l.f(completable, "obdeNexRepository\n    \u2026.complete()\n            }");
        Object result = kotlinx.coroutines.k3.c_2.a(completable, continuation);
        return result == kotlin.g0.j.b_2.d() ? result : b0.a;
    }

    public final void cancelDownload(long id) {
        // An unknown id yields null, so onComplete is skipped and remove does nothing; otherwise
        // onComplete goes to the same b_2 that downloadFrame passed to downloads.F, and removing
        // the entry makes isDownloading and toItem stop reporting the frame as loading.
        b_2 download = this.pendingDownloads.get(id);
        if (download != null) {
            download.onComplete();
        }
        this.pendingDownloads.remove(id);
    }

    @Nullable
    public final Object downloadFrame(
            long obdeNexId,
            @NonNull String decoUri,
            @NonNull String maskUri,
            @NonNull String previewUri,
            @NonNull d_2<? super b0> continuation
    ) {
        // getCaldaNorService() returns the caldaNorService field, so all three requests use the
        // same service.
        a0<kotlin.w<ResponseBody, ResponseBody, ResponseBody>> downloads = e.a.b.g.c_2.a_4.b(
                getCaldaNorService().getDeco(decoUri),
                getCaldaNorService().getDecoMask(maskUri),
                getCaldaNorService().getDecoPreview(previewUri)
        );

        // Registered before the chain is built, so isDownloading and toItem report loading at
        // once; a second call for the same id overwrites the entry, and cancelDownload then
        // reaches only the newer b_2.
        b_2 completable = b_2.C();
        pendingDownloads.put(obdeNexId, completable);

        e_2 saveCompletable = downloads.F(completable)
                .l(downloadedFiles -> {
                    @NonNull
                    ResponseBody obdeNex = downloadedFiles.a();
                    @NonNull
                    ResponseBody mask = downloadedFiles.b();
                    @NonNull
                    ResponseBody preview = downloadedFiles.c();

                    // All three bodies are saved under one id, one per FileType, and the row is
                    // marked downloaded only in a later step of the chain.
                    obdeNexFileManager.save(obdeNex, obdeNexId, ObdeNexFileManager.FileType.FRAME);
                    obdeNexFileManager.save(mask, obdeNexId, ObdeNexFileManager.FileType.MASK);
                    obdeNexFileManager.save(preview, obdeNexId, ObdeNexFileManager.FileType.PREVIEW);
                })
                .E(e.a.b.l.a.d())
                .w(e.a.b.a.d.b_2.d())
                .p(downloaded ->
                        obdeNexRepository.update(obdeNexId, SetDownloaded.instance))
                .e(getAvailableFrames())
                .p((updatedObdeNexList) -> {
                    // Removed before replaceFrames so items that toItem builds from the new list
                    // no longer report loading.
                    pendingDownloads.remove(obdeNexId);
                    replaceFrames(updatedObdeNexList);
                    return e_2.f();
                })
                .k(error -> {
                    // The lambda passed to k also drops the entry; after either lambda runs,
                    // isDownloading(obdeNexId) returns false.
                    pendingDownloads.remove(obdeNexId);
                });
        l.f(saveCompletable, "Singles.zip(\n           \u2026s finished.\n            }");

        Object result = kotlinx.coroutines.k3.c_2.a(saveCompletable, continuation);
        return result == kotlin.g0.j.b_2.d() ? result : b0.a;
    }

    @NonNull
    public final FrameItem toItem(@NonNull ObdeNex obdeNex) {
        l.g(obdeNex, "obdeNex");
        // The flag is read once here; the FrameItem does not change when the download later ends.
        return new FrameItem(obdeNex, pendingDownloads.containsKey(obdeNex.getId()));
    }

    @NonNull
    public final File getFile(long obdeNexId, @NonNull ObdeNexFileManager.FileType type) {
        l.g(type, "type");
        File file = obdeNexFileManager.getFile(obdeNexId, type);
        if (file == null) {
            // sneakyThrow never returns; the throw keyword only satisfies the compiler, and the
            // FileNotFoundException reaches the caller although no throws clause names it.
            throw sneakyThrow(new FileNotFoundException());
        } else {
            return file;
        }
    }

    @NonNull
    public final r<List<ObdeNex>> getFrames() {
        // Returns the same instance on every call, built once at construction.
        return frameListObservable;
    }

    @NonNull
    public final CaldaNorService getCaldaNorService() {
        return caldaNorService;
    }

    public final boolean isDownloading(long obdeNexId) {
        return pendingDownloads.get(obdeNexId) != null;
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so callers need no throws clause;
        // the cast is erased at runtime and the original exception is thrown unchanged.
        throw (T) thrown;
    }

    /**
     * Identity comes from the frame id, while content equality needs both equal frame contents and
     * equal loading flags, so two items for the same id differ when only loading changes.
     */
    public static final class FrameItem implements LoadingItem, Identifiable<FrameItem> {
        @NonNull
        private ObdeNex obdeNex;
        private boolean loading;

        public final ObdeNex getObdeNex() {
            return obdeNex;
        }

        public FrameItem(@NonNull ObdeNex obdeNex, boolean loading) {
            l.g(obdeNex, "obdeNex");
            this.obdeNex = obdeNex;
            this.loading = loading;
        }

        public boolean isLoading() {
            return this.loading;
        }

        @Override
        public void setLoading(boolean loading) {
            this.loading = loading;
        }

        @Override
        public boolean hasSameContents(@NonNull ObdeNexViewModel.FrameItem item) {
            return this.obdeNex.hasSameContents(item.obdeNex) && this.isLoading() == item.isLoading();
        }

        @Override
        public long getIdentity() {
            return this.obdeNex.getId();
        }

        @Override
        public boolean hasSameContents(Identifiable<?> identifiable) {
            return Identifiable.DefaultImpls.hasSameContents(this, identifiable);
        }

        @Override
        public boolean isSameItem(Identifiable<?> identifiable) {
            return Identifiable.DefaultImpls.isSameItem(this, identifiable);
        }
    }
}
