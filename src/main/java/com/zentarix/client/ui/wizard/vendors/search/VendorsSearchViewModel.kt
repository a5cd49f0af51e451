package com.zentarix.client.ui.wizard.vendors.search

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zentarix.sdk.network.data.error.NetworkError
import com.zentarix.sdk.network.data.v5.EmbeddedVendor
import com.zentarix.sdk.network.data.v5.GenericVendor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import vendors.VendorRepository
import app.ext2.getMutableStateFlow
import com.zentarix.client.ui.wizard.vendors.VendorInfo
import com.zentarix.client.ui.wizard.vendors.VendorInfoMapper
import com.zentarix.client.ui.wizard.vendors.VendorInfoMerger

class VendorsSearchViewModel(
  handle: SavedStateHandle,
) : ViewModel(), KoinComponent {
  private val repository: VendorRepository by inject()

  val vendorId: String? = handle.get<String>("vendorId")

  private val searchQueryState = handle.getMutableStateFlow(viewModelScope, "searchQueryState") {
    // Инициализация префикса по данным из кэша, если доступно.
    val vendorName = vendorId?.let { id -> repository.findCachedVendor(id)?.name }
    // The trailing space separates the vendor name from the typed query. The lambda runs only when
    // no saved value exists.
    SearchQueryState(query = "", prefix = vendorName?.let { "$it " })
  }
  val searchQuery: StateFlow<SearchQueryState> = searchQueryState.asStateFlow()

  private val mutableState = MutableStateFlow<SearchUiState>(SearchUiState.Failure)
  val state: StateFlow<SearchUiState> = mutableState.asStateFlow()

  init {
    refresh()
  }

  fun updateQuery(query: String) {
    searchQueryState.update { current ->
      current.copy(query = query)
    }
  }

  fun refresh() {
    viewModelScope.launch {
      if (mutableState.value is SearchUiState.Idle) {
        // Индикация загрузки.
        mutableState.value = SearchUiState.Failure
      }
      // Загружаем список вендоров...
      val localVendors = try {
        loadEmbeddedVendors()
      } catch (_: NetworkError) {
        if (mutableState.value is SearchUiState.Failure) {
          mutableState.value = SearchUiState.Idle
        }
        return@launch
      }

      // ... и список вендоров с моделями.
      val remoteVendors = flow {
        emit(LoadState.LoadingState)

        val vendors = try {
          loadGenericVendors()
        } catch (_: NetworkError) {
          emit(LoadState.ErrorState)
          return@flow
        }

        emit(LoadState.Success(vendors))
      }
        .stateIn(this)

      // combine emits only after both flows have a value. stateIn gives LoadingState at once, so
      // results show before the network answers. collectLatest cancels a search that is still
      // running when a newer query arrives.
      combine(searchQueryState.map(::formatFullQuery), remoteVendors, ::Pair)
        .collectLatest { (query, remoteVendors) ->
          search(query, localVendors, remoteVendors)
        }
    }
  }

  /**
   * Загружает список вендоров или только конкретного вендора, если указан [vendorId]
   * @return Список вендоров
   */
  private suspend fun loadEmbeddedVendors(): List<EmbeddedVendor> {
    // Если не указан vendorId, то загружаем все вендоры
    if (vendorId == null) {
      return repository.getEmbeddedVendors()
    }

    // Иначе загружаем только указанный вендор
    return listOfNotNull(repository.getEmbeddedVendor(vendorId))
  }

  /**
   * Загружает список вендоров с моделями или только конкретного вендора, если указан [vendorId]
   * @return Список вендоров с моделями
   */
  private suspend fun loadGenericVendors(): List<GenericVendor> {
    // Если vendorId не указан, то загружаем все доступные вендоры с моделями
    if (vendorId == null) {
      return repository.getGenericVendorsWithModels()
    }

    // Если vendorId указан, то загружаем список моделей для указанного вендора
    return listOfNotNull(repository.getGenericVendorWithModels(vendorId))
  }

  /**
   * Объединяет списки информации о вендорах, включая списки их моделей, обеспечивая уникальность вендоров.
   * @param existing Существующий список информации о вендорах с моделями.
   * @param vendorInfos Список информации о вендорах с моделями, которые требуется объединить с существующим списком.
   * @return Объединенный список информации о вендорах с моделями.
   */
  private fun mergeVendorLists(existing: List<VendorInfo>, vendorInfos: List<VendorInfo>): List<VendorInfo> {
    return buildMap {
      // Embedded entries go in first. Generic entries with the same vendorId are merged into them,
      // and the map keeps insertion order.
      existing.associateByTo(this) { it.vendorId }

      vendorInfos.forEach { vm ->
        val curr = this[vm.vendorId]
        this[vm.vendorId] = curr?.let { first -> VendorInfoMerger.merge(first, vm) } ?: vm
      }
    }.values.toList()
  }

  private suspend fun search(
    query: String,
    embeddedVendors: List<EmbeddedVendor>,
    genericVendorsState: LoadState<List<GenericVendor>>,
  ) {
    // ErrorState counts as not loading, so only embedded vendors are searched and no loading
    // indicator is shown.
    val isLoading = genericVendorsState == LoadState.LoadingState

    // Если запрос пустой, то список результатов не показываем.
    if (query.isBlank()) {
      mutableState.value = SearchUiState.Success(
        isLoading = isLoading,
        searchResult = SearchResult.Idle,
      )
      return
    }

    // Regex matching over every model runs off the main thread.
    val models = withContext(Dispatchers.Default) {
      // Список вендоров для поиска.
      val vendors = embeddedVendors
        // Преобразуем встроенные данные в единую обёртку вендора.
        .map { embeddedVendor -> VendorInfoMapper.fromEmbedded(embeddedVendor) }
        .let { embeddedVendors ->
          when (genericVendorsState) {
            // Если модели загружены из сети, то объединяем данные о вендорах.
            is LoadState.Success -> {
              val phoenixVendors = genericVendorsState.value
                .map { genericVendor -> VendorInfoMapper.fromGeneric(genericVendor) }

              mergeVendorLists(embeddedVendors, phoenixVendors)
            }
            else -> embeddedVendors
          }
        }

      val pattern = buildQueryRegex(query)

      vendors
        .flatMap { vendor ->
          vendor.models.mapNotNull { model ->
            // Собираем единый список моделей с вендорами...
            val name = "${vendor.name} ${model.alias}"
            // ... и сразу сопоставляем с паттерном регулярки,
            // чтобы одновременно проверить соответствие и получить все части, по которых найдено соответствие.
            val matches = pattern.matchEntire(name)

            matches?.let {
              SearchItemUiState(
                id = model.id,
                alias = model.alias,
                vendorId = vendor.vendorId,
                name = name,
                matchRanges = extractMatchRanges(it),
              )
            }
          }
        }
        // Фильтруем по уникальным значениям для полного названия `title` ("<Vendor> <Model>")
        .distinctBy { item -> item.name }
        .sortedWith(VENDOR_ORDER)
    }

    val results = when {
      models.isEmpty() -> SearchResult.Empty
      else -> SearchResult.Results(models)
    }

    mutableState.value = SearchUiState.Success(
      isLoading = isLoading,
      searchResult = results,
    )
  }

  /**
   * Формирует полный запрос поиска путем объединения префикса и текущего запроса.
   *
   * @param state Состояние запроса поиска, содержащее префикс и текущий запрос.
   * @return Полный запрос поиска в виде строки.
   */
  private fun formatFullQuery(state: SearchQueryState): String {
    // For example, prefix "Foo " and query "x" give "Foo x". Without a prefix, the query is used
    // as is.
    return state.prefix?.let { "${it}${state.query}" } ?: state.query
  }

  /**
   * Универсальная обертка для загрузки и хранения данных
   */
  private sealed class LoadState<out T> {
    object LoadingState : LoadState<Nothing>()
    object ErrorState : LoadState<Nothing>()

    data class Success<T>(val value: T) : LoadState<T>()
  }

  companion object {
    /**
     * The lookahead matches the empty position before each special character, so the replacement
     * inserts a backslash there without consuming anything. For example, "a+b" becomes "a\+b".
     */
    private val SPECIAL_CHARS_REGEX = Regex("(?=[]\\[+&$|!(){}^\"~*?:\\\\-])")
    /**
     * The backslash is escaped for use as a replacement string, because a bare backslash is itself
     * an escape character in replacements.
     */
    private val BACKSLASH = Regex.escapeReplacement("\\")
    private val WHITESPACE_REGEX = "\\s+".toRegex()

    // Сначала модели, совпавшие с начала названия, затем по алфавиту без учёта регистра.
    private val VENDOR_ORDER = compareByDescending<SearchItemUiState> { model -> model.matchRanges.firstOrNull()?.first == 0 }
      .thenBy(String.CASE_INSENSITIVE_ORDER) { it.name }

    /**
     * Формирует регулярное выражение для поиска
     */
    private fun buildQueryRegex(query: String): Regex {
      val reg = SPECIAL_CHARS_REGEX

      val sanitized = query
        .trim()
        .replace(reg, BACKSLASH)

      val tokens = WHITESPACE_REGEX.split(sanitized)
      // Each token becomes a capturing group, with lazy wildcards around and between the groups,
      // so the tokens must appear in order anywhere in the name. For example, "ab cd" becomes
      // "(?:.*?)(ab)(?:.*?)(cd)(?:.*?)". The query is non-blank here, so the trimmed split yields
      // no empty tokens.
      val queryPattern = tokens.joinToString(
        separator = "(?:.*?)",
        prefix = "(?:.*?)",
        postfix = "(?:.*?)"
      ) { t -> "($t)" }

      return Regex(queryPattern, RegexOption.IGNORE_CASE)
    }

    private fun extractMatchRanges(match: MatchResult): List<IntRange> {
      // Первое значение (значение 0) содержит весь блок. Нас интересуют только группы.
      val groups = match.groups.drop(1)
      // Кроме того, они могут быть null, поэтому отфильтровываем.
      val groupRanges = groups.mapNotNull { g -> g?.range }

      val ranges = ArrayList<IntRange>()

      for (r in groupRanges) {
        val last = ranges.lastOrNull()

        // Для общего покрытия группируем смежные группы.
        if (last != null && last.last == r.first - 1) {
          val merged = IntRange(last.first, r.last)
          ranges[ranges.lastIndex] = merged
        } else {
          ranges += r
        }
      }

      return ranges
    }
  }
}
