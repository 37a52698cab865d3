/*
 * Tests the file-backed face feature cache: caching single faces and lists, reading them back,
 * removing and clearing them, counting feature ids, and reading when a corrupt file sits in the
 * faces folder. Each test inits the SDK first, because FileUtil builds its folders from the
 * context that init stores.
 */
package com.dorviria.scan.cache;

import com.dorviria.xscan.MNScanner;
import com.dorviria.xscan.bean.MNFace;
import com.dorviria.xscan.utils.FileUtil;
import com.dorviria.xscan.utils.MDir;
import com.dorviria.xscan.utils.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FeaturesCacheImplTest {

    private final IFeaturesCache cache = new FeaturesCacheImpl();

    @Before
    public void setUp() {
        MNScanner.getInstance().init(RuntimeEnvironment.getApplication(), "test-app");
    }

    /**
     * features is {feature, 1} and feas is {feature}, so a read can be checked against its first
     * byte. trackId 9 lets readPersons see that the cache does not keep it.
     */
    private MNFace face(String person, byte feature) {
        MNFace face = new MNFace();
        face.featureId = cache.generateFeatureId();
        face.personId = Collections.singletonList(person);
        face.features = new byte[]{feature, 1};
        face.feas = new float[]{feature};
        face.trackId = 9;
        return face;
    }

    private List<String> readPersons() {
        List<String> persons = new ArrayList<>();
        // Read order is not relied on; the names are sorted before comparing.
        for (MNFace face : cache.readCached()) {
            persons.add(face.personId.get(0));
            assertArrayEquals(new byte[]{face.features[0], 1}, face.features);
            // A delta of 0 works because a small byte such as 3 converts to the float 3.0 exactly.
            assertEquals(face.features[0], face.feas[0], 0);
            // only the person, the features and feas are kept
            assertEquals(-1, face.trackId);
        }
        Collections.sort(persons);
        return persons;
    }

    @Test
    public void facesAreCachedReadBackRemovedAndCleared() {
        MNFace p2 = face("p2", (byte) 4);
        assertTrue(cache.cache(face("p1", (byte) 3)));
        assertTrue(cache.cache(Arrays.asList(p2, face("p3", (byte) 5))));
        assertEquals(Arrays.asList("p1", "p2", "p3"), readPersons());

        // removing one face leaves the others
        assertTrue(cache.remove(p2));
        // Removing the same face a second time, or removing null, reports false.
        assertFalse(cache.remove(p2));
        assertFalse(cache.remove(null));
        assertEquals(Arrays.asList("p1", "p3"), readPersons());

        assertTrue(cache.clear());
        // After clear a read returns null, not an empty list.
        assertNull(cache.readCached());
        assertFalse(cache.cache((MNFace) null));
        // A null face and an empty list are both refused with false.
        assertFalse(cache.cache(new ArrayList<MNFace>()));
    }

    @Test
    public void featureIdsCountUpAndWrapAt65536() {
        // The first id depends on the stored counter; the test only relies on the next id being
        // one higher.
        int first = cache.generateFeatureId();
        assertEquals(first + 1, cache.generateFeatureId());
        // With 65535 stored under KEY_FEATURE_ID, the next id is 0.
        PreferenceUtil.put(PreferenceUtil.Keys.KEY_FEATURE_ID, 65535);
        assertEquals(0, cache.generateFeatureId());
    }

    @Test
    public void anUnreadableCacheFileDiscardsTheWholeRead() {
        assertTrue(cache.cache(face("p1", (byte) 3)));
        // Three junk bytes in the faces folder make the whole read return null, even though a
        // valid face is also cached.
        FileUtil.writeBytes(new byte[]{1, 2, 3}, FileUtil.getFile(MDir.mn_faces, "bad_face"));
        assertNull(cache.readCached());
        cache.clear();
    }
}
